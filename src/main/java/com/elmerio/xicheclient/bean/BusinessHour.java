package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a shop's opening and closing times as separate hour and minute ints, with one set for
 * weekdays and one for weekends. Setters store values without any range check. Instances move
 * through Android Parcels via CREATOR, using a fixed field order shared by the constructor and
 * writeToParcel.
 */
public class BusinessHour implements Parcelable {

    /**
     * The declaration order here starts with the close hour, but the parcel order starts with the
     * open hour, so do not rely on this order when editing the parcel code.
     */
    private int daily_close_hour;

    private int daily_open_hour;

    private int daily_open_minute;

    private int daily_close_minute;

    private int weekend_open_hour;

    private int weekend_open_minute;

    private int weekend_close_hour;

    private int weekend_close_minute;

    /**
     * The no-arg constructor leaves all eight values at 0, which reads as 0:00 for every open and
     * close time.
     */
    public BusinessHour() {

    }

    /**
     * Reads weekday open hour and minute, then close hour and minute, then the same four for
     * weekends. For weekday hours of 8:30 to 20:00, the parcel holds 8, 30, 20, 0 in that order.
     */
    protected BusinessHour(Parcel in) {
        daily_open_hour = in.readInt();
        daily_open_minute = in.readInt();
        daily_close_hour = in.readInt();
        daily_close_minute = in.readInt();
        weekend_open_hour = in.readInt();
        weekend_open_minute = in.readInt();
        weekend_close_hour = in.readInt();
        weekend_close_minute = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must write the same eight ints in the same order the constructor reads them, or hours and
     * minutes would land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(daily_open_hour);
        dest.writeInt(daily_open_minute);
        dest.writeInt(daily_close_hour);
        dest.writeInt(daily_close_minute);
        dest.writeInt(weekend_open_hour);
        dest.writeInt(weekend_open_minute);
        dest.writeInt(weekend_close_hour);
        dest.writeInt(weekend_close_minute);
    }

    public static final Creator<BusinessHour> CREATOR = new Creator<BusinessHour>() {
        @Override
        public BusinessHour createFromParcel(Parcel in) {
            return new BusinessHour(in);
        }

        @Override
        public BusinessHour[] newArray(int size) {
            return new BusinessHour[size];
        }
    };

    public int getDaily_close_hour() {
        return daily_close_hour;
    }

    public int getDaily_close_minute() {
        return daily_close_minute;
    }

    public int getDaily_open_hour() {
        return daily_open_hour;
    }

    public int getDaily_open_minute() {
        return daily_open_minute;
    }

    public int getWeekend_close_hour() {
        return weekend_close_hour;
    }

    public int getWeekend_close_minute() {
        return weekend_close_minute;
    }

    public int getWeekend_open_hour() {
        return weekend_open_hour;
    }

    public int getWeekend_open_minute() {
        return weekend_open_minute;
    }

    /**
     * No check is made on the value, so 25 or -1 is stored as given.
     */
    public void setDaily_close_hour(int daily_close_hour) {
        this.daily_close_hour = daily_close_hour;
    }

    public void setDaily_close_minute(int daily_close_minute) {
        this.daily_close_minute = daily_close_minute;
    }

    public void setDaily_open_hour(int daily_open_hour) {
        this.daily_open_hour = daily_open_hour;
    }

    public void setDaily_open_minute(int daily_open_minute) {
        this.daily_open_minute = daily_open_minute;
    }

    public void setWeekend_close_hour(int weekend_close_hour) {
        this.weekend_close_hour = weekend_close_hour;
    }

    public void setWeekend_close_minute(int weekend_close_minute) {
        this.weekend_close_minute = weekend_close_minute;
    }

    public void setWeekend_open_hour(int weekend_open_hour) {
        this.weekend_open_hour = weekend_open_hour;
    }

    public void setWeekend_open_minute(int weekend_open_minute) {
        this.weekend_open_minute = weekend_open_minute;
    }

    /**
     * Prints in declaration order rather than parcel order, so the close hour is shown first.
     */
    @Override
    public String toString() {
        return "BusinessHour{" +
                "daily_close_hour=" + daily_close_hour +
                ", daily_open_hour=" + daily_open_hour +
                ", daily_open_minute=" + daily_open_minute +
                ", daily_close_minute=" + daily_close_minute +
                ", weekend_open_hour=" + weekend_open_hour +
                ", weekend_open_minute=" + weekend_open_minute +
                ", weekend_close_hour=" + weekend_close_hour +
                ", weekend_close_minute=" + weekend_close_minute +
                '}';
    }
}
