/*
 * Holds three licence strings (number, province and string) with getters and setters, and carries
 * them through Android Parcels by means of CREATOR.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AutoLicense implements Parcelable{

    private String number;
    private String string;
    private String province;
    /**
     * Leaves all three fields null.
     */
    public AutoLicense() {}

    /**
     * Reads in the order string, province, number, which is exactly the order writeToParcel writes
     * and not the order the fields are declared. Changing one order without the other would swap
     * values between fields.
     */
    protected AutoLicense(Parcel in) {
        string = in.readString();
        province = in.readString();
        number = in.readString();
    }

    public static final Creator<AutoLicense> CREATOR = new Creator<AutoLicense>() {
        @Override
        public AutoLicense createFromParcel(Parcel in) {
            return new AutoLicense(in);
        }

        @Override
        public AutoLicense[] newArray(int size) {
            return new AutoLicense[size];
        }
    };
    public String getNumber() {
        return number;
    }
    public String getProvince() {
        return province;
    }
    public String getString() {
        return string;
    }
    public void setNumber(String number) {
        this.number = number;
    }
    public void setProvince(String province) {
        this.province = province;
    }
    public void setString(String string) {
        this.string = string;
    }

    /**
     * Prints number first, unlike the parcel order.
     */
    @Override
    public String toString() {
        return "AutoLicense{" +
                "number='" + number + '\'' +
                ", string='" + string + '\'' +
                ", province='" + province + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.string);
        dest.writeString(this.province);
        dest.writeString(this.number);
    }

}
