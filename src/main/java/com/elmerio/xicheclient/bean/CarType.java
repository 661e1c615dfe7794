/*
 * Groups four Car objects, one for each vehicle key (car, suv5, suv7, mpv), and parcels them as
 * nested Parcelables. The read order in the Parcel constructor must match the write order in
 * writeToParcel. Swapping two lines would put one key's Car into another key's field without any
 * error.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CarType implements Parcelable {

    private Car car;
    private Car suv5;
    private Car suv7;
    private Car mpv;

    public CarType() {
    }
    
    protected CarType(Parcel in) {
        // Each read uses Car's class loader, and a slot that was written as null reads back as
        // null.
        car = in.readParcelable(Car.class.getClassLoader());
        suv5 = in.readParcelable(Car.class.getClassLoader());
        suv7 = in.readParcelable(Car.class.getClassLoader());
        mpv = in.readParcelable(Car.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "CarType{" +
                "car=" + car +
                ", suv5=" + suv5 +
                ", suv7=" + suv7 +
                ", mpv=" + mpv +
                '}';
    }

    public Car getCar() {
        return car;
    }

    public void setCar(Car car) {
        this.car = car;
    }

    public Car getSuv5() {
        return suv5;
    }

    public void setSuv5(Car suv5) {
        this.suv5 = suv5;
    }

    public Car getSuv7() {
        return suv7;
    }

    public void setSuv7(Car suv7) {
        this.suv7 = suv7;
    }

    public Car getMpv() {
        return mpv;
    }

    public void setMpv(Car mpv) {
        this.mpv = mpv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(car, flags);
        dest.writeParcelable(suv5, flags);
        dest.writeParcelable(suv7, flags);
        dest.writeParcelable(mpv, flags);
    }

    /**
     * Parcel readers look this up by name when they meet a CarType, including inside arrays built
     * through newArray.
     */
    public static final Creator<CarType> CREATOR = new Creator<CarType>() {
        @Override
        public CarType createFromParcel(Parcel in) {
            return new CarType(in);
        }

        @Override
        public CarType[] newArray(int size) {
            return new CarType[size];
        }
    };
}
