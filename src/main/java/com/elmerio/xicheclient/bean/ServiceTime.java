/*
 * Describes a service time section and moves it through Android Parcels. It holds an id, a
 * Category, a name, a start and an end each split into hour and minute ints, a duration, and an
 * int named statis. writeToParcel writes the nine fields in declaration order, and the Parcel
 * constructor, via CREATOR, reads them back in the same order. OrderDetail nests one of these as
 * service_time_section.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceTime implements Parcelable{
    private String _id;
    private Category category;
    private String section_name;
    /**
     * Start and end are each split into hour and minute, so a section from 9:30 to 11:00 is stored
     * as 9, 30, 11, 0. Nothing here checks ranges, that the end follows the start, or that
     * duration matches the gap.
     */
    private int section_start_hour;
    private int section_start_minute;
    private int section_end_hour;
    private int section_end_minute;
    private int duration;
    private int statis;

    public ServiceTime() {
    }

    /**
     * The Category sits second, between the id and the name, so it must be read at exactly that
     * point. Reading it any later would hand Category's CREATOR the name string's bytes.
     */
    protected ServiceTime(Parcel in) {
        _id = in.readString();
        // Category's class loader lets the Parcel locate its CREATOR; a null category written on
        // the other side comes back as null.
        category = in.readParcelable(Category.class.getClassLoader());
        section_name = in.readString();
        // The six ints from section_start_hour through statis follow in declaration order; because
        // they share one type, a misordered read would swap values without any error.
        section_start_hour = in.readInt();
        section_start_minute = in.readInt();
        section_end_hour = in.readInt();
        section_end_minute = in.readInt();
        duration = in.readInt();
        statis = in.readInt();
    }

    /**
     * OrderDetail's readParcelable reaches this CREATOR when it rebuilds service_time_section.
     */
    public static final Creator<ServiceTime> CREATOR = new Creator<ServiceTime>() {
        @Override
        public ServiceTime createFromParcel(Parcel in) {
            return new ServiceTime(in);
        }

        @Override
        public ServiceTime[] newArray(int size) {
            return new ServiceTime[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public String getSection_name() {
        return section_name;
    }

    public void setSection_name(String section_name) {
        this.section_name = section_name;
    }

    public int getSection_start_hour() {
        return section_start_hour;
    }

    public void setSection_start_hour(int section_start_hour) {
        this.section_start_hour = section_start_hour;
    }

    public int getSection_start_minute() {
        return section_start_minute;
    }

    public void setSection_start_minute(int section_start_minute) {
        this.section_start_minute = section_start_minute;
    }

    public int getSection_end_hour() {
        return section_end_hour;
    }

    public void setSection_end_hour(int section_end_hour) {
        this.section_end_hour = section_end_hour;
    }

    public int getSection_end_minute() {
        return section_end_minute;
    }

    public void setSection_end_minute(int section_end_minute) {
        this.section_end_minute = section_end_minute;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getStatis() {
        return statis;
    }

    public void setStatis(int statis) {
        this.statis = statis;
    }

    @Override
    public String toString() {
        return "ServiceTime{" +
                "_id='" + _id + '\'' +
                ", category=" + category +
                ", section_name='" + section_name + '\'' +
                ", section_start_hour=" + section_start_hour +
                ", section_start_minute=" + section_start_minute +
                ", section_end_hour=" + section_end_hour +
                ", section_end_minute=" + section_end_minute +
                ", duration=" + duration +
                ", statis=" + statis +
                '}';
    }

    /**
     * Returns 0 because nothing written here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        // The caller's flags are passed on to the nested Category, and this call must stay second
        // to match the constructor.
        dest.writeParcelable(category, flags);
        dest.writeString(section_name);
        dest.writeInt(section_start_hour);
        dest.writeInt(section_start_minute);
        dest.writeInt(section_end_hour);
        dest.writeInt(section_end_minute);
        dest.writeInt(duration);
        dest.writeInt(statis);
    }


}
