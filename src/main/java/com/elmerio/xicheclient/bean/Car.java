/*
 * A card's price for one car model, with the shop business it belongs to, passed between
 * components as a Parcelable. is_support and price have setters, while the shop business id and
 * name can only be read through getters.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 洗车卡对某一车型的价格
 */
public class Car implements Parcelable {
    private int is_support;  // 1 支持
    /**
     * A float price, so amounts with cents carry binary rounding; for example, 0.1f is not exactly
     * one tenth.
     */
    private float price;
    private String shop_business_id;
    private String shop_business_name;

    public Car() {
    }

    /**
     * The order int, float, string, string mirrors writeToParcel.
     */
    protected Car(Parcel in) {
        is_support = in.readInt();
        price = in.readFloat();
        shop_business_id = in.readString();
        shop_business_name = in.readString();
    }

    public static final Creator<Car> CREATOR = new Creator<Car>() {
        @Override
        public Car createFromParcel(Parcel in) {
            return new Car(in);
        }

        @Override
        public Car[] newArray(int size) {
            return new Car[size];
        }
    };

    public int getIs_support() {
        return is_support;
    }

    public void setIs_support(int is_support) {
        this.is_support = is_support;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getShop_business_id() {
        return shop_business_id;
    }

    public String getShop_business_name() {
        return shop_business_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(is_support);
        dest.writeFloat(price);
        dest.writeString(shop_business_id);
        dest.writeString(shop_business_name);
    }
}
