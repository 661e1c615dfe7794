/*
 * A time value held as two longs, sec and usec, and moved between components as a Parcelable. Only
 * sec has a setter.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 时间 {sec, usec}
 */
public class Created implements Parcelable {
    private long sec;
    private long usec;

    public Created() {
    }

    /**
     * sec is read before usec, matching writeToParcel. Reversing only one side would swap them, so
     * {5, 20} would come back as {20, 5}.
     */
    protected Created(Parcel in) {
        sec = in.readLong();
        usec = in.readLong();
    }

    public static final Creator<Created> CREATOR = new Creator<Created>() {
        @Override
        public Created createFromParcel(Parcel in) {
            return new Created(in);
        }

        @Override
        public Created[] newArray(int size) {
            return new Created[size];
        }
    };

    public long getSec() {
        return sec;
    }

    public void setSec(long sec) {
        this.sec = sec;
    }

    public long getUsec() {
        return usec;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sec);
        dest.writeLong(usec);
    }
}
