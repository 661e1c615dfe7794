/*
 * Carries an order's _id and barcode as a Parcelable, read through getters.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 交易记录对应的订单
 */
public class Order implements Parcelable {
    private String _id;
    private String barcode;  // 订单编号

    public Order() {
    }

    /**
     * Reads _id before barcode, the order writeToParcel writes them. Either may be null, since
     * writeString and readString pass null through.
     */
    protected Order(Parcel in) {
        _id = in.readString();
        barcode = in.readString();
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public String getBarcode() {
        return barcode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(barcode);
    }
}
