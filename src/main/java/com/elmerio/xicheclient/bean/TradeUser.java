/*
 * Wraps one Shop as a Parcelable so it can be passed between components; getShop returns it.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 交易对方
 */
public class TradeUser implements Parcelable {
    private Shop shop;

    public TradeUser() {
    }

    protected TradeUser(Parcel in) {
        // readParcelable needs Shop's class loader to find its CREATOR. A shop written as null
        // comes back as null.
        shop = in.readParcelable(Shop.class.getClassLoader());
    }

    public static final Creator<TradeUser> CREATOR = new Creator<TradeUser>() {
        @Override
        public TradeUser createFromParcel(Parcel in) {
            return new TradeUser(in);
        }

        @Override
        public TradeUser[] newArray(int size) {
            return new TradeUser[size];
        }
    };

    public Shop getShop() {
        return shop;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(shop, flags);
    }
}
