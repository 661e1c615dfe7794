/*
 * Wraps a single CarTypes so it can be parceled as one nested Parcelable. A null car_types is
 * written as null and comes back as null.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BussinessParams implements Parcelable{

    private CarTypes car_types;

    public BussinessParams() {
    }

    @Override
    public String toString() {
        return "BussinessParams{" +
                "car_types=" + car_types +
                '}';
    }

    public CarTypes getCar_types() {
        return car_types;
    }

    public void setCar_types(CarTypes car_types) {
        this.car_types = car_types;
    }

    protected BussinessParams(Parcel in) {
        // Passes the class loader of CarTypes so the parcel can create that class when it reads
        // the nested object back.
        car_types = in.readParcelable(CarTypes.class.getClassLoader());
    }

    public static final Creator<BussinessParams> CREATOR = new Creator<BussinessParams>() {
        @Override
        public BussinessParams createFromParcel(Parcel in) {
            return new BussinessParams(in);
        }

        @Override
        public BussinessParams[] newArray(int size) {
            return new BussinessParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(car_types, flags);
    }
}
