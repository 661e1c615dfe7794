/*
 * Carries the four values of a registration (_id, way, mobile, unionid) as a Parcelable so it can
 * travel in Intents or Bundles between Android components. writeToParcel and the Parcel
 * constructor are a pair that must write and read the same fields in the same order, and CREATOR
 * is what the platform calls to rebuild an instance.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Register implements Parcelable {

    private String _id;
    private int way;
    private String mobile;
    private String unionid;

    public Register(){
    }

    /**
     * Reads in exactly the order writeToParcel writes: string, int, string, string. Changing one
     * side alone shifts every later field.
     */
    protected Register(Parcel in) {
        _id = in.readString();
        way = in.readInt();
        mobile = in.readString();
        unionid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeInt(way);
        dest.writeString(mobile);
        dest.writeString(unionid);
    }

    /**
     * The Parcelable contract requires this static CREATOR field for unmarshalling. newArray lets
     * the platform build typed arrays.
     */
    public static final Creator<Register> CREATOR = new Creator<Register>() {
        @Override
        public Register createFromParcel(Parcel in) {
            return new Register(in);
        }

        @Override
        public Register[] newArray(int size) {
            return new Register[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUnionid() {
        return unionid;
    }

    public int getWay() {
        return way;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setWay(int way) {
        this.way = way;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Register{");
        sb.append("_id='").append(_id).append('\'');
        sb.append(", way=").append(way);
        sb.append(", mobile='").append(mobile).append('\'');
        sb.append(", unionid='").append(unionid).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
