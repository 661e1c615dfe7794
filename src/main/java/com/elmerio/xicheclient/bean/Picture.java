/*
 * A product image URL carried as a one-string Parcelable with no getter.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品图片
 */
public class Picture implements Parcelable {
    private String url;

    public Picture() {
    }

    /**
     * Reads the single string writeToParcel writes. A null url survives the round trip as null.
     */
    protected Picture(Parcel in) {
        url = in.readString();
    }

    public static final Creator<Picture> CREATOR = new Creator<Picture>() {
        @Override
        public Picture createFromParcel(Parcel in) {
            return new Picture(in);
        }

        @Override
        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }
}
