/*
 * Holds one integer for each of the same four vehicle keys that CarType uses, and parcels them as
 * four consecutive ints. Unset fields default to 0 and are parceled like any other value. A
 * receiver therefore cannot tell an unset key from one set to 0.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CarTypes implements Parcelable {

    private int car;
    private int suv5;
    private int suv7;
    private int mpv;

    public CarTypes() {
    }

    @Override
    public String toString() {
        return "CarTypes{" +
                "car=" + car +
                ", suv5=" + suv5 +
                ", suv7=" + suv7 +
                ", mpv=" + mpv +
                '}';
    }

    /**
     * Reads the ints in the order writeToParcel writes them: car, suv5, suv7, mpv.
     */
    protected CarTypes(Parcel in) {
        car = in.readInt();
        suv5 = in.readInt();
        suv7 = in.readInt();
        mpv = in.readInt();
    }

    public static final Creator<CarTypes> CREATOR = new Creator<CarTypes>() {
        @Override
        public CarTypes createFromParcel(Parcel in) {
            return new CarTypes(in);
        }

        @Override
        public CarTypes[] newArray(int size) {
            return new CarTypes[size];
        }
    };

    public int getCar() {
        return car;
    }

    public void setCar(int car) {
        this.car = car;
    }

    public int getSuv5() {
        return suv5;
    }

    public void setSuv5(int suv5) {
        this.suv5 = suv5;
    }

    public int getSuv7() {
        return suv7;
    }

    public void setSuv7(int suv7) {
        this.suv7 = suv7;
    }

    public int getMpv() {
        return mpv;
    }

    public void setMpv(int mpv) {
        this.mpv = mpv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes defines the parceled layout, so changing it needs the same
        // change in the Parcel constructor.
        dest.writeInt(car);
        dest.writeInt(suv5);
        dest.writeInt(suv7);
        dest.writeInt(mpv);
    }
}
