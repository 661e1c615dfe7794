/*
 * A shop's latitude and longitude, kept as strings rather than numbers and carried as a
 * Parcelable. Callers that need numbers must parse them and handle null or malformed text.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 门店坐标(百度 bd09ll)
 */
public class Location implements Parcelable {
    private String baidu_latitude;
    private String baidu_longitude;

    public Location() {
    }

    /**
     * Latitude is read before longitude, in the order writeToParcel writes them. Mixing up the
     * order on one side would swap the coordinates.
     */
    protected Location(Parcel in) {
        baidu_latitude = in.readString();
        baidu_longitude = in.readString();
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    public String getBaidu_latitude() {
        return baidu_latitude;
    }

    public String getBaidu_longitude() {
        return baidu_longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(baidu_latitude);
        dest.writeString(baidu_longitude);
    }
}
