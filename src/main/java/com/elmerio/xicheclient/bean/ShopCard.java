/*
 * Holds one shop card record, made of scalar fields plus nested card, shop and list objects, and
 * lets it cross Android component boundaries by flattening it into a Parcel. writeToParcel writes
 * every field in one fixed order. CREATOR hands a Parcel to the protected constructor, which reads
 * the fields back in that same order, so the two lists must always be edited together. The
 * accessors read and write the fields directly with no checks, and toString prints every field.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ShopCard implements Parcelable {

    private String _id;
    private String name;
    private int status;
    private int priority;
    private int is_guaranteed;
    private ShopCardShop shop;
    /**
     * Starts at 1 only for objects built with the no-arg constructor. The Parcel constructor
     * overwrites it with whatever value was written.
     */
    private int is_rechargeable = 1;
    private String expires_in;
    private float default_recharge;
    private float default_promotion;
    private int default_promotion_quantity;
    private float min_recharge_amount;
    private String type_alias;
    private ExpiresInUnit expires_in_unit;
    private Option options;
    private List<Business> businesses;
    private CarType car_types;
    private List<CouponTemplate> coupon_templates;

    /**
     * Reads in exactly the order writeToParcel writes. Parcel data carries no field names, so
     * inserting, removing or swapping one read (say, an int before a float) shifts every later
     * value and corrupts the rest of the object.
     */
    protected ShopCard(Parcel in) {
        _id = in.readString();
        name = in.readString();
        status = in.readInt();
        priority = in.readInt();
        is_guaranteed = in.readInt();
        // Nested Parcelables need their class's loader so the platform can find the concrete type.
        // A null shop written by writeParcelable reads back as null.
        shop = in.readParcelable(ShopCardShop.class.getClassLoader());
        is_rechargeable = in.readInt();
        expires_in = in.readString();
        default_recharge = in.readFloat();
        default_promotion = in.readFloat();
        default_promotion_quantity = in.readInt();
        min_recharge_amount = in.readFloat();
        type_alias = in.readString();
        expires_in_unit = in.readParcelable(ExpiresInUnit.class.getClassLoader());
        options = in.readParcelable(Option.class.getClassLoader());
        // Uses the element type's CREATOR rather than a class loader. A list written as null comes
        // back as null, not as an empty list.
        businesses = in.createTypedArrayList(Business.CREATOR);
        car_types = in.readParcelable(CarType.class.getClassLoader());
        coupon_templates = in.createTypedArrayList(CouponTemplate.CREATOR);
    }

    /**
     * Android uses this static field to rebuild ShopCard instances, and arrays of them, from a
     * Parcel. It must stay public static final and be named CREATOR.
     */
    public static final Creator<ShopCard> CREATOR = new Creator<ShopCard>() {
        @Override
        public ShopCard createFromParcel(Parcel in) {
            return new ShopCard(in);
        }

        @Override
        public ShopCard[] newArray(int size) {
            return new ShopCard[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is passed on to the nested writeParcelable calls. The two writeTypedList calls take no
     * flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeInt(status);
        dest.writeInt(priority);
        dest.writeInt(is_guaranteed);
        dest.writeParcelable(shop, flags);
        dest.writeInt(is_rechargeable);
        dest.writeString(expires_in);
        dest.writeFloat(default_recharge);
        dest.writeFloat(default_promotion);
        dest.writeInt(default_promotion_quantity);
        dest.writeFloat(min_recharge_amount);
        dest.writeString(type_alias);
        dest.writeParcelable(expires_in_unit, flags);
        dest.writeParcelable(options, flags);
        // Each element is flattened with its own writeToParcel, so Business and CouponTemplate
        // must keep their write and read orders in step in the same way this class does.
        dest.writeTypedList(businesses);
        dest.writeParcelable(car_types, flags);
        dest.writeTypedList(coupon_templates);
    }

    /**
     * Leaves every field at its Java default (null, 0 or 0.0f) except is_rechargeable, which is 1;
     * callers fill the fields through the setters.
     */
    public ShopCard() {}

    /* ************************ 以下为Getter和Setter ****************************** */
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getIs_guaranteed() {
        return is_guaranteed;
    }

    public void setIs_guaranteed(int is_guaranteed) {
        this.is_guaranteed = is_guaranteed;
    }

    public ShopCardShop getShop() {
        return shop;
    }

    public void setShop(ShopCardShop shop) {
        this.shop = shop;
    }

    public int getIs_rechargeable() {
        return is_rechargeable;
    }

    public void setIs_rechargeable(int is_rechargeable) {
        this.is_rechargeable = is_rechargeable;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }

    public float getDefault_recharge() {
        return default_recharge;
    }

    public void setDefault_recharge(float default_recharge) {
        this.default_recharge = default_recharge;
    }

    public float getDefault_promotion() {
        return default_promotion;
    }

    public void setDefault_promotion(float default_promotion) {
        this.default_promotion = default_promotion;
    }

    public int getDefault_promotion_quantity() {
        return default_promotion_quantity;
    }

    public void setDefault_promotion_quantity(int default_promotion_quantity) {
        this.default_promotion_quantity = default_promotion_quantity;
    }

    public float getMin_recharge_amount() {
        return min_recharge_amount;
    }

    public void setMin_recharge_amount(float min_recharge_amount) {
        this.min_recharge_amount = min_recharge_amount;
    }

    public String getType_alias() {
        return type_alias;
    }

    public void setType_alias(String type_alias) {
        this.type_alias = type_alias;
    }

    public ExpiresInUnit getExpires_in_unit() {
        return expires_in_unit;
    }

    public void setExpires_in_unit(ExpiresInUnit expires_in_unit) {
        this.expires_in_unit = expires_in_unit;
    }

    public Option getOptions() {
        return options;
    }

    public void setOptions(Option options) {
        this.options = options;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it also change this card.
     */
    public List<Business> getBusinesses() {
        return businesses;
    }

    public void setBusinesses(List<Business> businesses) {
        this.businesses = businesses;
    }

    public CarType getCar_types() {
        return car_types;
    }

    public void setCar_types(CarType car_types) {
        this.car_types = car_types;
    }

    public List<CouponTemplate> getCoupon_templates() {
        return coupon_templates;
    }

    public void setCoupon_templates(List<CouponTemplate> coupon_templates) {
        this.coupon_templates = coupon_templates;
    }

    /**
     * Includes the nested objects and lists through their own toString, so the output is only as
     * detailed as those classes make it.
     */
    @Override
    public String toString() {
        return "ShopCard{" +
                "_id='" + _id + '\'' +
                ", name='" + name + '\'' +
                ", status=" + status +
                ", priority=" + priority +
                ", is_guaranteed=" + is_guaranteed +
                ", shop=" + shop +
                ", is_rechargeable=" + is_rechargeable +
                ", expires_in='" + expires_in + '\'' +
                ", default_recharge=" + default_recharge +
                ", default_promotion=" + default_promotion +
                ", default_promotion_quantity=" + default_promotion_quantity +
                ", min_recharge_amount=" + min_recharge_amount +
                ", type_alias='" + type_alias + '\'' +
                ", expires_in_unit=" + expires_in_unit +
                ", options=" + options +
                ", businesses=" + businesses +
                ", car_types=" + car_types +
                ", coupon_templates=" + coupon_templates +
                '}';
    }

}
