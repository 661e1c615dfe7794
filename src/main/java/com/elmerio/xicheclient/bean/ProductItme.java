/*
 * Describes one product item entry and moves it through Android Parcels. It holds an id, metadata
 * hash and value strings, a SKU, a stock count, a price, a thumbnail and a service category.
 * writeToParcel emits the eight fields in declaration order, and the Parcel constructor, reached
 * through CREATOR, reads them back in the same order. OrderDetail and Products both hold lists of
 * these and rebuild them with this CREATOR.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductItme implements Parcelable{
    private String _id;    //product_items._id
    private String metadata_hash;
    private String metadata_value;
    private String sku;
    /**
     * inventory is an int here, while Products keeps its own inventory field as a String.
     */
    private int inventory;
    private float price;
    private String thumb;
    private int service_category;

    public ProductItme() {
    }

    /**
     * Four strings come first, then inventory as int, price as float, thumb as string and
     * service_category as int. Any type mismatch against writeToParcel would misread every value
     * after it.
     */
    protected ProductItme(Parcel in) {
        _id = in.readString();
        metadata_hash = in.readString();
        metadata_value = in.readString();
        sku = in.readString();
        inventory = in.readInt();
        price = in.readFloat();
        thumb = in.readString();
        service_category = in.readInt();
    }

    /**
     * OrderDetail and Products both pass this to createTypedArrayList, so renaming or removing it
     * breaks both.
     */
    public static final Creator<ProductItme> CREATOR = new Creator<ProductItme>() {
        @Override
        public ProductItme createFromParcel(Parcel in) {
            return new ProductItme(in);
        }

        @Override
        public ProductItme[] newArray(int size) {
            return new ProductItme[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getMetadata_hash() {
        return metadata_hash;
    }

    public void setMetadata_hash(String metadata_hash) {
        this.metadata_hash = metadata_hash;
    }

    public String getMetadata_value() {
        return metadata_value;
    }

    public void setMetadata_value(String metadata_value) {
        this.metadata_value = metadata_value;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public int getInventory() {
        return inventory;
    }

    public void setInventory(int inventory) {
        this.inventory = inventory;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getService_category() {
        return service_category;
    }

    public void setService_category(int service_category) {
        this.service_category = service_category;
    }

    @Override
    public String toString() {
        return "ProductItme{" +
                "_id='" + _id + '\'' +
                ", metadata_hash='" + metadata_hash + '\'' +
                ", metadata_value='" + metadata_value + '\'' +
                ", sku='" + sku + '\'' +
                ", inventory=" + inventory +
                ", price=" + price +
                ", thumb='" + thumb + '\'' +
                ", service_category=" + service_category +
                '}';
    }

    /**
     * Returns 0 because nothing written here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel holds no field names, only positions, so keep this order in step with the
     * constructor whenever a field is added.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(metadata_hash);
        dest.writeString(metadata_value);
        dest.writeString(sku);
        dest.writeInt(inventory);
        dest.writeFloat(price);
        dest.writeString(thumb);
        dest.writeInt(service_category);
    }


}
