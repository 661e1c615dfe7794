/*
 * A product attribute as a name and value pair of strings, carried as a Parcelable with no
 * getters.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品属性
 */
public class Metadata implements Parcelable {
    private String name;
    private String value;

    public Metadata() {
    }

    /**
     * name is read before value, matching writeToParcel. Swapping only one side would swap the two
     * strings.
     */
    protected Metadata(Parcel in) {
        name = in.readString();
        value = in.readString();
    }

    public static final Creator<Metadata> CREATOR = new Creator<Metadata>() {
        @Override
        public Metadata createFromParcel(Parcel in) {
            return new Metadata(in);
        }

        @Override
        public Metadata[] newArray(int size) {
            return new Metadata[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }
}
