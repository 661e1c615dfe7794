/*
 * Holds a product listing and carries it through Android Parcels. It contains scalar details, two
 * prices, a Category, lists of Metadata, ProductItme and Picture entries, and a nested
 * ProductParams. writeToParcel writes twenty-three values in a fixed order, and the protected
 * Parcel constructor, called by CREATOR, reads them in the same order, so the two must change
 * together. Getters and setters assign fields directly; the list setters keep the caller's list
 * itself, so later changes to that list show up here.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 产品信息
 */

public class Products implements Parcelable{
    private String _id;
    private int status;
    private String name;
    private String promotion_title;
    private String sku;
    /**
     * inventory is a String here, written with writeString, unlike the int inventory in
     * ProductItme. Code comparing the two needs a conversion.
     */
    private String inventory;
    private int sale;
    private int click;
    private String thumb;
    private int priority;
    private int service_category;
    private int show_in_board;

    private String html_description;
    private int min_sells;
    /**
     * list_price and min_price are independent floats; nothing here keeps min_price at or below
     * list_price.
     */
    private float list_price;
    private float min_price;

    private String brand;
    private String model;

    private Category category;

    /**
     * Each list is written with writeTypedList and rebuilt by its element type's CREATOR, so the
     * elements must be exactly those types.
     */
    private List<Metadata> metadatas;
    private List<ProductItme> product_items;
    private List<Picture> pictures;

    private ProductParams product_params;


    public Products() {
    }

    /**
     * Reads in writeToParcel's order. Long runs of ints and strings mean a misplaced read often
     * fails silently; swapping sale and click, for example, would just exchange the two counts.
     */
    protected Products(Parcel in) {
        _id = in.readString();
        status = in.readInt();
        name = in.readString();
        promotion_title = in.readString();
        sku = in.readString();
        // Read as a string to match writeString in writeToParcel; reading it with readInt would
        // shift every later value.
        inventory = in.readString();
        sale = in.readInt();
        click = in.readInt();
        thumb = in.readString();
        priority = in.readInt();
        service_category = in.readInt();
        show_in_board = in.readInt();
        html_description = in.readString();
        min_sells = in.readInt();
        list_price = in.readFloat();
        min_price = in.readFloat();
        brand = in.readString();
        model = in.readString();
        // Category's class loader lets the Parcel find its CREATOR, and a null category written on
        // the other side reads back as null.
        category = in.readParcelable(Category.class.getClassLoader());
        // The three lists are read in the order metadatas, product_items, pictures, and each comes
        // back null if a null list was written.
        metadatas = in.createTypedArrayList(Metadata.CREATOR);
        product_items = in.createTypedArrayList(ProductItme.CREATOR);
        pictures = in.createTypedArrayList(Picture.CREATOR);
        // product_params is read last, so it must also be the last value written.
        product_params = in.readParcelable(ProductParams.class.getClassLoader());
    }

    /**
     * Android uses this CREATOR to rebuild Products objects and arrays; it must stay public,
     * static, final and named CREATOR.
     */
    public static final Creator<Products> CREATOR = new Creator<Products>() {
        @Override
        public Products createFromParcel(Parcel in) {
            return new Products(in);
        }

        @Override
        public Products[] newArray(int size) {
            return new Products[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPromotion_title() {
        return promotion_title;
    }

    public void setPromotion_title(String promotion_title) {
        this.promotion_title = promotion_title;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getInventory() {
        return inventory;
    }

    public void setInventory(String inventory) {
        this.inventory = inventory;
    }

    public int getSale() {
        return sale;
    }

    public void setSale(int sale) {
        this.sale = sale;
    }

    public int getClick() {
        return click;
    }

    public void setClick(int click) {
        this.click = click;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getService_category() {
        return service_category;
    }

    public void setService_category(int service_category) {
        this.service_category = service_category;
    }

    public int getShow_in_board() {
        return show_in_board;
    }

    public void setShow_in_board(int show_in_board) {
        this.show_in_board = show_in_board;
    }

    public String getHtml_description() {
        return html_description;
    }

    public void setHtml_description(String html_description) {
        this.html_description = html_description;
    }

    public int getMin_sells() {
        return min_sells;
    }

    public void setMin_sells(int min_sells) {
        this.min_sells = min_sells;
    }

    public float getList_price() {
        return list_price;
    }

    public void setList_price(float list_price) {
        this.list_price = list_price;
    }

    public float getMin_price() {
        return min_price;
    }

    public void setMin_price(float min_price) {
        this.min_price = min_price;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public List<Metadata> getMetadatas() {
        return metadatas;
    }

    /**
     * Stores the given list itself, not a copy, so changes the caller makes afterwards are visible
     * through getMetadatas.
     */
    public void setMetadatas(List<Metadata> metadatas) {
        this.metadatas = metadatas;
    }

    public List<ProductItme> getProduct_items() {
        return product_items;
    }

    /**
     * Stores the caller's list directly; writeToParcel later writes whatever that list holds at
     * that moment.
     */
    public void setProduct_items(List<ProductItme> product_items) {
        this.product_items = product_items;
    }

    public List<Picture> getPictures() {
        return pictures;
    }

    public void setPictures(List<Picture> pictures) {
        this.pictures = pictures;
    }

    public ProductParams getProduct_params() {
        return product_params;
    }

    public void setProduct_params(ProductParams product_params) {
        this.product_params = product_params;
    }

    @Override
    public String toString() {
        return "Products{" +
                "_id='" + _id + '\'' +
                ", status=" + status +
                ", name='" + name + '\'' +
                ", promotion_title='" + promotion_title + '\'' +
                ", sku='" + sku + '\'' +
                ", inventory='" + inventory + '\'' +
                ", sale=" + sale +
                ", click=" + click +
                ", thumb='" + thumb + '\'' +
                ", priority=" + priority +
                ", service_category=" + service_category +
                ", show_in_board=" + show_in_board +
                ", html_description='" + html_description + '\'' +
                ", min_sells=" + min_sells +
                ", list_price=" + list_price +
                ", min_price=" + min_price +
                ", brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", category=" + category +
                ", metadatas=" + metadatas +
                ", product_items=" + product_items +
                ", pictures=" + pictures +
                ", product_params=" + product_params +
                '}';
    }

    /**
     * Returns 0, declaring no file descriptors in the written contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeInt(status);
        dest.writeString(name);
        dest.writeString(promotion_title);
        dest.writeString(sku);
        dest.writeString(inventory);
        dest.writeInt(sale);
        dest.writeInt(click);
        dest.writeString(thumb);
        dest.writeInt(priority);
        dest.writeInt(service_category);
        dest.writeInt(show_in_board);
        dest.writeString(html_description);
        dest.writeInt(min_sells);
        dest.writeFloat(list_price);
        dest.writeFloat(min_price);
        dest.writeString(brand);
        dest.writeString(model);
        // The caller's flags are passed on to the nested category here and to product_params at
        // the end.
        dest.writeParcelable(category, flags);
        // The typed lists are written in the same order the constructor reads them, and a null
        // list round-trips as null.
        dest.writeTypedList(metadatas);
        dest.writeTypedList(product_items);
        dest.writeTypedList(pictures);
        dest.writeParcelable(product_params, flags);
    }
}
