/*
 * Holds five yes/no shop settings and carries them across Android Parcel boundaries. writeToParcel
 * packs each boolean into one byte (1 for true, 0 for false). The Parcel constructor, reached
 * through CREATOR, unpacks them in the same order, so the two methods must list the flags
 * identically. Getters and setters read and write the fields directly, with no checks.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Shop's options(选项)
 *
 * is_need_password: 预约服务的时候是否需要填写洗车密码
 * is_need_license: 预约服务的时候是否需要填车牌号
 * is_permit_other_businesses: 是否允许店内广告
 * is_online_rechargeable: 是否允许用户在线充值
 * is_offline_rechargeable: 是否允许用户到店充值
 */

public class Option implements Parcelable{
    private boolean is_need_password;
    private boolean is_need_license;
    private boolean is_permit_other_businesses;
    private boolean is_online_rechargeable;
    private boolean is_offline_rechargeable;

    /**
     * The no-argument constructor leaves every flag false, the Java default for boolean fields.
     */
    public Option() {
    }

    /**
     * Reads exactly five bytes in declaration order, and any nonzero byte counts as true. A byte
     * of 1 written by writeToParcel comes back as true, and a 0 comes back as false.
     */
    protected Option(Parcel in) {
        is_need_password = in.readByte() != 0;
        is_need_license = in.readByte() != 0;
        is_permit_other_businesses = in.readByte() != 0;
        is_online_rechargeable = in.readByte() != 0;
        is_offline_rechargeable = in.readByte() != 0;
    }

    /**
     * Android uses this static CREATOR to rebuild Option objects and arrays from a Parcel, so it
     * has to stay public, static, final and named CREATOR.
     */
    public static final Creator<Option> CREATOR = new Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel in) {
            return new Option(in);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };

    public boolean is_need_password() {
        return is_need_password;
    }

    public void setIs_need_password(boolean is_need_password) {
        this.is_need_password = is_need_password;
    }

    public boolean is_need_license() {
        return is_need_license;
    }

    public void setIs_need_license(boolean is_need_license) {
        this.is_need_license = is_need_license;
    }

    public boolean is_permit_other_businesses() {
        return is_permit_other_businesses;
    }

    public void setIs_permit_other_businesses(boolean is_permit_other_businesses) {
        this.is_permit_other_businesses = is_permit_other_businesses;
    }

    public boolean is_online_rechargeable() {
        return is_online_rechargeable;
    }

    public void setIs_online_rechargeable(boolean is_online_rechargeable) {
        this.is_online_rechargeable = is_online_rechargeable;
    }

    public boolean is_offline_rechargeable() {
        return is_offline_rechargeable;
    }

    public void setIs_offline_rechargeable(boolean is_offline_rechargeable) {
        this.is_offline_rechargeable = is_offline_rechargeable;
    }

    @Override
    public String toString() {
        return "Option{" +
                "is_need_password=" + is_need_password +
                ", is_need_license=" + is_need_license +
                ", is_permit_other_businesses=" + is_permit_other_businesses +
                ", is_online_rechargeable=" + is_online_rechargeable +
                ", is_offline_rechargeable=" + is_offline_rechargeable +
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
        // Each flag is written as a single byte. The order below must match the constructor; since
        // all five values are bytes, a mismatch would not fail but would silently swap flags.
        dest.writeByte((byte) (is_need_password ? 1 : 0));
        dest.writeByte((byte) (is_need_license ? 1 : 0));
        dest.writeByte((byte) (is_permit_other_businesses ? 1 : 0));
        dest.writeByte((byte) (is_online_rechargeable ? 1 : 0));
        dest.writeByte((byte) (is_offline_rechargeable ? 1 : 0));
    }


}
