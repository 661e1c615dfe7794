/*
 * A card's shop as an _id and a name, carried as a Parcelable and read through getters.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 洗车卡所属门店
 */
public class ShopCardShop implements Parcelable {
    private String _id;
    private String name;

    public ShopCardShop() {
    }

    /**
     * Reads _id and then name, matching writeToParcel. A mismatch would return the shop name from
     * get_id and the id from getName.
     */
    protected ShopCardShop(Parcel in) {
        _id = in.readString();
        name = in.readString();
    }

    public static final Creator<ShopCardShop> CREATOR = new Creator<ShopCardShop>() {
        @Override
        public ShopCardShop createFromParcel(Parcel in) {
            return new ShopCardShop(in);
        }

        @Override
        public ShopCardShop[] newArray(int size) {
            return new ShopCardShop[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
    }
}
