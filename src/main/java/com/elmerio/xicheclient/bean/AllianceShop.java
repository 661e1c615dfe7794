/*
 * A Parcelable type with no fields: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so each instance goes through a Parcel and comes back as an empty object via CREATOR.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AllianceShop implements Parcelable{

    protected AllianceShop(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<AllianceShop> CREATOR = new Creator<AllianceShop>() {
        @Override
        public AllianceShop createFromParcel(Parcel in) {
            return new AllianceShop(in);
        }

        @Override
        public AllianceShop[] newArray(int size) {
            return new AllianceShop[size];
        }
    };
}
