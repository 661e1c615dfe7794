/*
 * A vehicle-series record that xUtils maps to the "AutoSerie" table, with getters and setters for
 * its id, name, sort weight and brand id. It also moves through Android Parcels via CREATOR.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 车系
 */
@Table(name = "AutoSerie")
public class AutoSerie implements Parcelable{
    /**
     * autoGen is false, so the database never assigns this key; the caller must set _id before
     * saving a row.
     */
    @Column(name = "_id", isId = true, autoGen = false)
    private String _id;

    // 车系名称
    @Column(name = "series_name")
    private String series_name;
    // 权重
    @Column(name = "sort")
    private int sort;
    // 品牌ID
    @Column(name = "auto_brand_id")
    private String auto_brand_id;

    /**
     * The no-arg constructor leaves the strings null and sort at 0.
     */
    public AutoSerie() {}

    /**
     * Reads _id, series_name, sort, auto_brand_id, the same order writeToParcel writes; sort is
     * the only int, so it must stay third in both places.
     */
    protected AutoSerie(Parcel in) {
        _id = in.readString();
        series_name = in.readString();
        sort = in.readInt();
        auto_brand_id = in.readString();
    }

    public static final Creator<AutoSerie> CREATOR = new Creator<AutoSerie>() {
        @Override
        public AutoSerie createFromParcel(Parcel in) {
            return new AutoSerie(in);
        }

        @Override
        public AutoSerie[] newArray(int size) {
            return new AutoSerie[size];
        }
    };
    public String get_id() {
        return _id;
    }
    public void set_id(String _id) {
        this._id = _id;
    }
    public String getSeries_name() {
        return series_name;
    }
    public void setSeries_name(String series_name) {
        this.series_name = series_name;
    }
    public int getSort() {
        return sort;
    }
    public void setSort(int sort) {
        this.sort = sort;
    }
    public String getAuto_brand_id() {
        return auto_brand_id;
    }
    public void setAuto_brand_id(String auto_brand_id) {
        this.auto_brand_id = auto_brand_id;
    }

    /**
     * Prints the fields in declaration order, which here matches the parcel order.
     */
    @Override
    public String toString() {
        return "AutoSerie{" +
                "_id='" + _id + '\'' +
                ", series_name='" + series_name + '\'' +
                ", sort=" + sort +
                ", auto_brand_id='" + auto_brand_id + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.series_name);
        dest.writeInt(this.sort);
        dest.writeString(this.auto_brand_id);
    }
}
