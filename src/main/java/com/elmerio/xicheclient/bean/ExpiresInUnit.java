/*
 * A card validity period as a unit string and a count, such as unit "month" with value 3, carried
 * as a Parcelable and read through getters.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 洗车卡有效期
 */
public class ExpiresInUnit implements Parcelable {
    private String unit;  // year | month | season | day
    private int value;

    public ExpiresInUnit() {
    }

    /**
     * Reads unit and then value, mirroring writeToParcel. value is an int, so it is 0, not null,
     * when never set.
     */
    protected ExpiresInUnit(Parcel in) {
        unit = in.readString();
        value = in.readInt();
    }

    public static final Creator<ExpiresInUnit> CREATOR = new Creator<ExpiresInUnit>() {
        @Override
        public ExpiresInUnit createFromParcel(Parcel in) {
            return new ExpiresInUnit(in);
        }

        @Override
        public ExpiresInUnit[] newArray(int size) {
            return new ExpiresInUnit[size];
        }
    };

    public String getUnit() {
        return unit;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(unit);
        dest.writeInt(value);
    }
}
