/*
 * Holds one business type record (an id, a name, an alias, an integer basic type and three flags)
 * so it can pass between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must visit the same seven fields in the same order. A parcel stores no field
 * names, so any mismatch shifts every later value without raising an error.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BusinessType implements Parcelable {

    private String _id;
    private String name;
    private String alias;
    private int basic_type;
    private boolean is_deletable;
    private boolean is_name_editable;
    private boolean is_price_editable;

    public BusinessType() {
    }

    /**
     * Rebuilds an instance from a parcel produced by writeToParcel. Each read consumes the next
     * value, so a line moved here must be moved the same way there.
     */
    protected BusinessType(Parcel in) {
        _id = in.readString();
        name = in.readString();
        alias = in.readString();
        basic_type = in.readInt();
        // Each boolean arrives as one byte, and any nonzero byte reads back as true.
        is_deletable = in.readByte() != 0;
        is_name_editable = in.readByte() != 0;
        is_price_editable = in.readByte() != 0;
    }

    /**
     * Parcel readers find this field through reflection by its exact name CREATOR, so it must stay
     * public, static and named as it is.
     */
    public static final Creator<BusinessType> CREATOR = new Creator<BusinessType>() {
        @Override
        public BusinessType createFromParcel(Parcel in) {
            return new BusinessType(in);
        }

        @Override
        public BusinessType[] newArray(int size) {
            return new BusinessType[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getBasic_type() {
        return basic_type;
    }

    public void setBasic_type(int basic_type) {
        this.basic_type = basic_type;
    }

    public boolean is_deletable() {
        return is_deletable;
    }

    public void setIs_deletable(boolean is_deletable) {
        this.is_deletable = is_deletable;
    }

    public boolean is_name_editable() {
        return is_name_editable;
    }

    public void setIs_name_editable(boolean is_name_editable) {
        this.is_name_editable = is_name_editable;
    }

    public boolean is_price_editable() {
        return is_price_editable;
    }

    public void setIs_price_editable(boolean is_price_editable) {
        this.is_price_editable = is_price_editable;
    }

    @Override
    public String toString() {
        // Null strings show up as null inside the quotes, which tells an unset name apart from an
        // empty one.
        return "BusinessType{" +
                "_id='" + _id + '\'' +
                ", name='" + name + '\'' +
                ", alias='" + alias + '\'' +
                ", basic_type=" + basic_type +
                ", is_deletable=" + is_deletable +
                ", is_name_editable=" + is_name_editable +
                ", is_price_editable=" + is_price_editable +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero declares that the parceled form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeString(alias);
        dest.writeInt(basic_type);
        // Each flag goes out as one byte, 1 for true and 0 for false, matching the nonzero test in
        // the Parcel constructor.
        dest.writeByte((byte) (is_deletable ? 1 : 0));
        dest.writeByte((byte) (is_name_editable ? 1 : 0));
        dest.writeByte((byte) (is_price_editable ? 1 : 0));
    }
}
