/*
 * Carries a delivery's name, mobile and address as three strings in a Parcelable, with no getters
 * or setters.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 配送信息
 */
public class Delivery implements Parcelable {
    private String name;
    private String mobile;
    private String address;

    public Delivery() {
    }

    /**
     * Reads the three strings in the order writeToParcel writes them. A null string that was
     * written is read back as null.
     */
    protected Delivery(Parcel in) {
        name = in.readString();
        mobile = in.readString();
        address = in.readString();
    }

    public static final Creator<Delivery> CREATOR = new Creator<Delivery>() {
        @Override
        public Delivery createFromParcel(Parcel in) {
            return new Delivery(in);
        }

        @Override
        public Delivery[] newArray(int size) {
            return new Delivery[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(mobile);
        dest.writeString(address);
    }
}
