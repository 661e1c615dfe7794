/*
 * A shop's area brief and street address as two strings, carried as a Parcelable and read through
 * getters.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 门店地址
 */
public class Region implements Parcelable {
    private String brief;  // 区域, 如 北京朝阳
    private String address;

    public Region() {
    }

    /**
     * Reads brief before address, the order writeToParcel uses. Reversing only one side would swap
     * what the two getters return.
     */
    protected Region(Parcel in) {
        brief = in.readString();
        address = in.readString();
    }

    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };

    public String getBrief() {
        return brief;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(brief);
        dest.writeString(address);
    }
}
