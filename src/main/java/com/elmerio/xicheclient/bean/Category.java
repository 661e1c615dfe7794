/*
 * Carries a category's _id and name as a Parcelable, and it has no getters.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品/服务分类
 */
public class Category implements Parcelable {
    private String _id;
    private String name;

    public Category() {
    }

    /**
     * Reads _id and then name, the same order writeToParcel writes them. Swapping either side
     * alone would swap the two values.
     */
    protected Category(Parcel in) {
        _id = in.readString();
        name = in.readString();
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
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
    }
}
