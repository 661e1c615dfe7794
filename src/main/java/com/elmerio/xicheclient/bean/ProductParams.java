/*
 * Holds four integer settings for a product and carries them through Android Parcels.
 * writeToParcel writes the four ints in declaration order, and the Parcel constructor, via
 * CREATOR, reads them back in that order. Products nests one of these with writeParcelable.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductParams implements Parcelable{
    /**
     * All four are plain ints, and the setters store any value without range checks.
     */
    private int need_car_model;
    private int delivery_to_shop;
    private int delivery_to_home;
    private int delivery_by_express;

    public ProductParams() {
    }

    /**
     * All four values are ints, so reading them out of order would not fail; it would just assign
     * each value to the wrong setting.
     */
    protected ProductParams(Parcel in) {
        need_car_model = in.readInt();
        delivery_to_shop = in.readInt();
        delivery_to_home = in.readInt();
        delivery_by_express = in.readInt();
    }

    /**
     * Android calls this CREATOR when Products reads its nested product_params with
     * readParcelable.
     */
    public static final Creator<ProductParams> CREATOR = new Creator<ProductParams>() {
        @Override
        public ProductParams createFromParcel(Parcel in) {
            return new ProductParams(in);
        }

        @Override
        public ProductParams[] newArray(int size) {
            return new ProductParams[size];
        }
    };

    public int getNeed_car_model() {
        return need_car_model;
    }

    public void setNeed_car_model(int need_car_model) {
        this.need_car_model = need_car_model;
    }

    public int getDelivery_to_shop() {
        return delivery_to_shop;
    }

    public void setDelivery_to_shop(int delivery_to_shop) {
        this.delivery_to_shop = delivery_to_shop;
    }

    public int getDelivery_to_home() {
        return delivery_to_home;
    }

    public void setDelivery_to_home(int delivery_to_home) {
        this.delivery_to_home = delivery_to_home;
    }

    public int getDelivery_by_express() {
        return delivery_by_express;
    }

    public void setDelivery_by_express(int delivery_by_express) {
        this.delivery_by_express = delivery_by_express;
    }

    @Override
    public String toString() {
        return "ProductParams{" +
                "need_car_model=" + need_car_model +
                ", delivery_to_shop=" + delivery_to_shop +
                ", delivery_to_home=" + delivery_to_home +
                ", delivery_by_express=" + delivery_by_express +
                '}';
    }

    /**
     * Returns 0 because nothing written here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the constructor exactly, starting with need_car_model.
        dest.writeInt(need_car_model);
        dest.writeInt(delivery_to_shop);
        dest.writeInt(delivery_to_home);
        dest.writeInt(delivery_by_express);
    }
}
