/*
 * Describes a car brand that is both a row of the xUtils AutoBrand table and a Parcelable, so one
 * object can be kept in the local database and also passed between Android components. The column
 * annotations map each field to its table column. The Parcel constructor and writeToParcel carry
 * the same six fields in one fixed order. Values are exposed only through getters and are filled
 * by the table loader or by unparceling.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 汽车品牌
 */
@Table(name = "AutoBrand")
public class AutoBrand implements Parcelable {
    /**
     * The primary key comes with the data and is not generated by the database, because autoGen is
     * false.
     */
    @Column(name = "_id", isId = true, autoGen = false)
    private String _id;
    @Column(name = "brand_name")
    private String brand_name;
    @Column(name = "brand_letter")
    private String brand_letter;  // 首字母
    @Column(name = "brand_logo")
    private String brand_logo;
    @Column(name = "is_hot_brand")
    private int is_hot_brand;  // 1 热门
    @Column(name = "sort")
    private int sort;

    public AutoBrand() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: four strings, then
     * is_hot_brand and sort as ints. Changing either side alone shifts every later value.
     */
    protected AutoBrand(Parcel in) {
        _id = in.readString();
        brand_name = in.readString();
        brand_letter = in.readString();
        brand_logo = in.readString();
        is_hot_brand = in.readInt();
        sort = in.readInt();
    }

    public static final Creator<AutoBrand> CREATOR = new Creator<AutoBrand>() {
        @Override
        public AutoBrand createFromParcel(Parcel in) {
            return new AutoBrand(in);
        }

        @Override
        public AutoBrand[] newArray(int size) {
            return new AutoBrand[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getBrand_letter() {
        return brand_letter;
    }

    public String getBrand_logo() {
        return brand_logo;
    }

    public int getIs_hot_brand() {
        return is_hot_brand;
    }

    public int getSort() {
        return sort;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(brand_name);
        dest.writeString(brand_letter);
        dest.writeString(brand_logo);
        dest.writeInt(is_hot_brand);
        dest.writeInt(sort);
    }
}
