/*
 * Holds one shop search result (identifiers, display text, counts, status, distance and a sale
 * board) and moves it between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must stay in lockstep, because Parcel values carry no field names and are read back
 * purely by position. The shop card data is kept in two forms, a ShopCard object and a JSON
 * string. Only the string is parcelled, so a copy rebuilt from a Parcel has shopCards set to null
 * until a caller sets it again.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Search implements Parcelable {

    private String _id;
    private String name;
    private String users_cnt;
    private int business_status;
    private String thumb;
    private String address;
    private int distance;
    private int shop_card_cnt;
    private String sale_board;
    /**
     * This field is never written to the Parcel, so it exists only on the instance where it was
     * set.
     */
    private ShopCard shopCards;
    /**
     * The parcelled form of the shop card data, and the only form that survives crossing an Intent
     * or process boundary.
     */
    private String ShopCardsJson;

    public Search(){

    }

    /**
     * Field order must match writeToParcel exactly: three strings, an int, two strings, two ints,
     * then sale_board and the JSON string. shopCards is skipped on both sides.
     */
    protected Search(Parcel in) {
        _id = in.readString();
        name = in.readString();
        users_cnt = in.readString();
        business_status = in.readInt();
        thumb = in.readString();
        address = in.readString();
        distance = in.readInt();
        shop_card_cnt = in.readInt();
        sale_board = in.readString();
        ShopCardsJson = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeString(users_cnt);
        dest.writeInt(business_status);
        dest.writeString(thumb);
        dest.writeString(address);
        dest.writeInt(distance);
        dest.writeInt(shop_card_cnt);
        dest.writeString(sale_board);
        dest.writeString(ShopCardsJson);
    }

    /**
     * The Parcelable contract requires this field. The platform calls createFromParcel to rebuild
     * an instance and newArray to build typed arrays.
     */
    public static final Creator<Search> CREATOR = new Creator<Search>() {
        @Override
        public Search createFromParcel(Parcel in) {
            return new Search(in);
        }

        @Override
        public Search[] newArray(int size) {
            return new Search[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public String getAddress() {
        return address;
    }

    public int getBusiness_status() {
        return business_status;
    }

    public int getDistance() {
        return distance;
    }

    public String getName() {
        return name;
    }

    public String getSale_board() {
        return sale_board;
    }

    public int getShop_card_cnt() {
        return shop_card_cnt;
    }

    public ShopCard getShopCards() {
        return shopCards;
    }

    public String getShopCardsJson() {
        return ShopCardsJson;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUsers_cnt() {
        return users_cnt;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBusiness_status(int business_status) {
        this.business_status = business_status;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSale_board(String sale_board) {
        this.sale_board = sale_board;
    }

    public void setShop_card_cnt(int shop_card_cnt) {
        this.shop_card_cnt = shop_card_cnt;
    }

    public void setShopCards(ShopCard shopCards) {
        this.shopCards = shopCards;
    }

    /**
     * Writes the capitalised field ShopCardsJson. The parameter name differs only in case, so no
     * this. qualifier is needed.
     */
    public void setShopCardsJson(String shopCardsJson) {
        ShopCardsJson = shopCardsJson;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setUsers_cnt(String users_cnt) {
        this.users_cnt = users_cnt;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Search{");
        sb.append("_id='").append(_id).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", users_cnt='").append(users_cnt).append('\'');
        sb.append(", business_status=").append(business_status);
        sb.append(", thumb='").append(thumb).append('\'');
        sb.append(", address='").append(address).append('\'');
        sb.append(", distance=").append(distance);
        sb.append(", shop_card_cnt=").append(shop_card_cnt);
        sb.append(", sale_board='").append(sale_board).append('\'');
        // StringBuilder.append(Object) prints "null" here for instances restored from a Parcel,
        // since shopCards is not parcelled.
        sb.append(", shopCards=").append(shopCards);
        sb.append(", ShopCardsJson='").append(ShopCardsJson).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
