/*
 * A service item that holds an id, name, description, price range, quantity and two nested
 * Parcelable objects. The nested objects are a BusinessType and a BussinessParams. It crosses
 * Android Parcels through CREATOR, with the constructor reading values in the same sequence that
 * writeToParcel writes them.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Business implements Parcelable{

    private String _id;

    private String name;

    private String description;

    private int show_in_dashboard;

    private boolean has_gallery;

    private BusinessType type;

    private String generated_brief;

    private float price;

    private float min_price;

    private float max_price;

    private int quantity;

    private BussinessParams params;

    /**
     * The no-arg constructor leaves the object fields null, the numeric fields at 0 and
     * has_gallery false.
     */
    public Business() {

    }

    /**
     * Reads twelve values in the exact order writeToParcel writes them. Inserting, removing or
     * reordering a field in only one of the two methods shifts every later value.
     */
    protected Business(Parcel in) {
        _id = in.readString();
        name = in.readString();
        description = in.readString();
        show_in_dashboard = in.readInt();
        // A boolean is carried as a byte, where any non-zero value reads back as true.
        has_gallery = in.readByte() != 0;
        // readParcelable needs the nested class's loader to rebuild a BusinessType; a null written
        // by writeParcelable reads back as null.
        type = in.readParcelable(BusinessType.class.getClassLoader());
        generated_brief = in.readString();
        // price, min_price and max_price are three floats in a row, so swapping them in one method
        // only would mix up the price range without any error.
        price = in.readFloat();
        min_price = in.readFloat();
        max_price = in.readFloat();
        quantity = in.readInt();
        // The second nested object is rebuilt the same way as type, using BussinessParams' class
        // loader.
        params = in.readParcelable(BussinessParams.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "Business{" +
                "_id='" + _id + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", show_in_dashboard=" + show_in_dashboard +
                ", has_gallery=" + has_gallery +
                ", type=" + type +
                ", generated_brief='" + generated_brief + '\'' +
                ", price=" + price +
                ", min_price=" + min_price +
                ", max_price=" + max_price +
                ", quantity=" + quantity +
                ", params=" + params +
                '}';
    }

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getShow_in_dashboard() {
        return show_in_dashboard;
    }

    public void setShow_in_dashboard(int show_in_dashboard) {
        this.show_in_dashboard = show_in_dashboard;
    }

    public boolean isHas_gallery() {
        return has_gallery;
    }

    public void setHas_gallery(boolean has_gallery) {
        this.has_gallery = has_gallery;
    }

    public BusinessType getType() {
        return type;
    }

    public void setType(BusinessType type) {
        this.type = type;
    }

    public String getGenerated_brief() {
        return generated_brief;
    }

    public void setGenerated_brief(String generated_brief) {
        this.generated_brief = generated_brief;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getMin_price() {
        return min_price;
    }

    public void setMin_price(float min_price) {
        this.min_price = min_price;
    }

    public float getMax_price() {
        return max_price;
    }

    public void setMax_price(float max_price) {
        this.max_price = max_price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public BussinessParams getParams() {
        return params;
    }

    public void setParams(BussinessParams params) {
        this.params = params;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirrors the Parcel constructor step for step; flags are passed on to the nested parcelables.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(show_in_dashboard);
        // Writes true as 1 and false as 0, which the constructor turns back into a boolean.
        dest.writeByte((byte) (has_gallery ? 1 : 0));
        dest.writeParcelable(type, flags);
        dest.writeString(generated_brief);
        dest.writeFloat(price);
        dest.writeFloat(min_price);
        dest.writeFloat(max_price);
        dest.writeInt(quantity);
        dest.writeParcelable(params, flags);
    }

    public static final Creator<Business> CREATOR = new Creator<Business>() {
        @Override
        public Business createFromParcel(Parcel in) {
            return new Business(in);
        }

        @Override
        public Business[] newArray(int size) {
            return new Business[size];
        }
    };
}
