/*
 * Carries an order user's _id, name and mobile as a Parcelable; the class has no getters or
 * setters.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单用户
 */
public class OrderUser implements Parcelable {
    private String _id;
    private String name;
    private String mobile;

    public OrderUser() {
    }

    /**
     * Reads the three strings in writeToParcel's order. Changing only one side would put, for
     * example, the name into _id.
     */
    protected OrderUser(Parcel in) {
        _id = in.readString();
        name = in.readString();
        mobile = in.readString();
    }

    public static final Creator<OrderUser> CREATOR = new Creator<OrderUser>() {
        @Override
        public OrderUser createFromParcel(Parcel in) {
            return new OrderUser(in);
        }

        @Override
        public OrderUser[] newArray(int size) {
            return new OrderUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeString(mobile);
    }
}
