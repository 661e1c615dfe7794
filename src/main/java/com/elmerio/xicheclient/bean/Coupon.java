/*
 * Describes one coupon that serves two purposes. xUtils maps it to a row of the Coupon table
 * through the @Table and @Column annotations, and Android passes it between components as a
 * Parcelable. The nested shop_business, post_shop, suitable_shop and expires objects carry no
 * @Column. Separate string columns are declared next to them, and no method here fills those
 * columns from the objects or builds objects from them. writeToParcel and the Parcel constructor
 * both cover every one of the 32 fields in declaration order, and each must keep that order.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "Coupon")
public class Coupon implements Parcelable {
    /**
     * _id is the primary key, and autoGen=false means the database does not assign it, so callers
     * must set it before the row is saved.
     */
    @Column(name = "_id",autoGen = false,isId = true)
    private String _id;
    @Column(name = "batch_code")
    private String batch_code;
    @Column(name = "activity")
    private String activity;
    @Column(name = "title")
    private String title;
    @Column(name = "description")
    private String description;
    @Column(name = "consume_code")
    private String consume_code;
    /**
     * The field is named limit but its column is limits, so queries against the table must use the
     * column name.
     */
    @Column(name = "limits")
    private int limit;
    /**
     * promotion_type, suitable_case, settlement_type, is_exchangeable, is_online_only and status
     * are plain ints. Nothing here restricts their values, and they are parceled unchanged, so an
     * unset one is simply 0.
     */
    @Column(name = "promotion_type")
    private int promotion_type;
    @Column(name = "discount")
    private float discount;
    @Column(name = "value")
    private float value;
    @Column(name = "least_price")
    private float least_price;
    @Column(name = "max_value")
    private float max_value;
    @Column(name = "sale_price")
    private float sale_price;
    private Business shop_business;
    private Shop post_shop;
    @Column(name = "suitable_case")
    private int suitable_case;
    private Shop suitable_shop;
    @Column(name = "settlement_type")
    private int settlement_type;
    @Column(name = "settlement_default_price")
    private float settlement_default_price;
    /**
     * Like the Shop and Business fields, this has no column and survives only in memory and
     * through parceling.
     */
    private Created expires;
    @Column(name = "is_exchangeable")
    private int is_exchangeable;
    @Column(name = "exchange_code")
    private String exchange_code;
    /**
     * In the parcel this list goes through writeStringList and createStringArrayList, so a null
     * list comes back as null and a non-null one as an ArrayList.
     */
    @Column(name = "guide")
    private List<String> guide;
    @Column(name = "is_online_only")
    private int is_online_only;
    @Column(name = "status")
    private int status;
    @Column(name = "remark")
    private String remark;

    /**
     * These five string columns and the matching nested objects are independent fields. Each one
     * changes only through its own setter or through parceling.
     */
    @Column(name = "shop_businessJson")
    private String shop_businessJson;
    @Column(name = "guideJson")
    private String guideJson;
    @Column(name = "postShopJson")
    private String postShopJson;
    @Column(name = "suitableShopJson")
    private String suitableShopJson;
    @Column(name = "expiresJson")
    private String expiresJson;

    @Column(name = "sec")
    private long sec;

    /**
     * With no arguments every field starts at its Java default, null or 0, until a setter, the
     * database mapper or the parcel fills it.
     */
    public Coupon() {
    }

    @Override
    public int describeContents() {
        // Zero declares that the parceled form holds no file descriptors.
        return 0;
    }

    /**
     * Writes all 32 fields in declaration order. The Parcel constructor must read them with the
     * same types in the same order, because reading a float slot with readInt would misread that
     * field and everything after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.batch_code);
        dest.writeString(this.activity);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.consume_code);
        dest.writeInt(this.limit);
        dest.writeInt(this.promotion_type);
        dest.writeFloat(this.discount);
        dest.writeFloat(this.value);
        dest.writeFloat(this.least_price);
        dest.writeFloat(this.max_value);
        dest.writeFloat(this.sale_price);
        // Nested objects go through writeParcelable, which records the concrete class before the
        // contents. A null reference is written in a form that reads back as null.
        dest.writeParcelable(this.shop_business, flags);
        dest.writeParcelable(this.post_shop, flags);
        dest.writeInt(this.suitable_case);
        dest.writeParcelable(this.suitable_shop, flags);
        dest.writeInt(this.settlement_type);
        dest.writeFloat(this.settlement_default_price);
        dest.writeParcelable(this.expires, flags);
        dest.writeInt(this.is_exchangeable);
        dest.writeString(this.exchange_code);
        // writeStringList writes the list size followed by each string, and the reader's
        // createStringArrayList rebuilds the list from that size.
        dest.writeStringList(this.guide);
        dest.writeInt(this.is_online_only);
        dest.writeInt(this.status);
        dest.writeString(this.remark);
        dest.writeString(this.shop_businessJson);
        dest.writeString(this.guideJson);
        dest.writeString(this.postShopJson);
        dest.writeString(this.suitableShopJson);
        dest.writeString(this.expiresJson);
        dest.writeLong(this.sec);
    }

    /**
     * Rebuilds a coupon from a parcel produced by writeToParcel. Each nested read passes its own
     * class's loader so the concrete class can be created.
     */
    protected Coupon(Parcel in) {
        this._id = in.readString();
        this.batch_code = in.readString();
        this.activity = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.consume_code = in.readString();
        this.limit = in.readInt();
        this.promotion_type = in.readInt();
        this.discount = in.readFloat();
        this.value = in.readFloat();
        this.least_price = in.readFloat();
        this.max_value = in.readFloat();
        this.sale_price = in.readFloat();
        this.shop_business = in.readParcelable(Business.class.getClassLoader());
        this.post_shop = in.readParcelable(Shop.class.getClassLoader());
        this.suitable_case = in.readInt();
        this.suitable_shop = in.readParcelable(Shop.class.getClassLoader());
        this.settlement_type = in.readInt();
        this.settlement_default_price = in.readFloat();
        this.expires = in.readParcelable(Created.class.getClassLoader());
        this.is_exchangeable = in.readInt();
        this.exchange_code = in.readString();
        // guide comes back as a new ArrayList whatever List type was written.
        this.guide = in.createStringArrayList();
        this.is_online_only = in.readInt();
        this.status = in.readInt();
        this.remark = in.readString();
        this.shop_businessJson = in.readString();
        this.guideJson = in.readString();
        this.postShopJson = in.readString();
        this.suitableShopJson = in.readString();
        this.expiresJson = in.readString();
        // sec is the last value in both methods, so a new field must be appended at the same
        // position in both places.
        this.sec = in.readLong();
    }

    /**
     * Parcel readers look this up by name when a Coupon appears in a parcel, and use newArray for
     * arrays of coupons.
     */
    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel source) {
            return new Coupon(source);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getBatch_code() {
        return batch_code;
    }

    public void setBatch_code(String batch_code) {
        this.batch_code = batch_code;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getConsume_code() {
        return consume_code;
    }

    public void setConsume_code(String consume_code) {
        this.consume_code = consume_code;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getPromotion_type() {
        return promotion_type;
    }

    public void setPromotion_type(int promotion_type) {
        this.promotion_type = promotion_type;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getLeast_price() {
        return least_price;
    }

    public void setLeast_price(float least_price) {
        this.least_price = least_price;
    }

    public float getMax_value() {
        return max_value;
    }

    public void setMax_value(float max_value) {
        this.max_value = max_value;
    }

    public float getSale_price() {
        return sale_price;
    }

    public void setSale_price(float sale_price) {
        this.sale_price = sale_price;
    }

    public Business getShop_business() {
        return shop_business;
    }

    public void setShop_business(Business shop_business) {
        this.shop_business = shop_business;
    }

    public Shop getPost_shop() {
        return post_shop;
    }

    public void setPost_shop(Shop post_shop) {
        this.post_shop = post_shop;
    }

    public int getSuitable_case() {
        return suitable_case;
    }

    public void setSuitable_case(int suitable_case) {
        this.suitable_case = suitable_case;
    }

    public Shop getSuitable_shop() {
        return suitable_shop;
    }

    public void setSuitable_shop(Shop suitable_shop) {
        this.suitable_shop = suitable_shop;
    }

    public int getSettlement_type() {
        return settlement_type;
    }

    public void setSettlement_type(int settlement_type) {
        this.settlement_type = settlement_type;
    }

    public float getSettlement_default_price() {
        return settlement_default_price;
    }

    public void setSettlement_default_price(float settlement_default_price) {
        this.settlement_default_price = settlement_default_price;
    }

    public Created getExpires() {
        return expires;
    }

    public void setExpires(Created expires) {
        this.expires = expires;
    }

    public int getIs_exchangeable() {
        return is_exchangeable;
    }

    public void setIs_exchangeable(int is_exchangeable) {
        this.is_exchangeable = is_exchangeable;
    }

    public String getExchange_code() {
        return exchange_code;
    }

    public void setExchange_code(String exchange_code) {
        this.exchange_code = exchange_code;
    }

    /**
     * Returns the stored list itself. A caller that adds or removes entries changes this coupon
     * and what it parcels next.
     */
    public List<String> getGuide() {
        return guide;
    }

    public void setGuide(List<String> guide) {
        this.guide = guide;
    }

    public int getIs_online_only() {
        return is_online_only;
    }

    public void setIs_online_only(int is_online_only) {
        this.is_online_only = is_online_only;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getShop_businessJson() {
        return shop_businessJson;
    }

    public void setShop_businessJson(String shop_businessJson) {
        this.shop_businessJson = shop_businessJson;
    }

    public String getGuideJson() {
        return guideJson;
    }

    public void setGuideJson(String guideJson) {
        this.guideJson = guideJson;
    }

    public String getPostShopJson() {
        return postShopJson;
    }

    public void setPostShopJson(String postShopJson) {
        this.postShopJson = postShopJson;
    }

    public String getSuitableShopJson() {
        return suitableShopJson;
    }

    public void setSuitableShopJson(String suitableShopJson) {
        this.suitableShopJson = suitableShopJson;
    }

    public String getExpiresJson() {
        return expiresJson;
    }

    public void setExpiresJson(String expiresJson) {
        this.expiresJson = expiresJson;
    }

    public long getSec() {
        return sec;
    }

    public void setSec(long sec) {
        this.sec = sec;
    }

    /**
     * Prints every field, nested objects through their own toString, and null for any reference
     * that is unset.
     */
    @Override
    public String toString() {
        return "Coupon{" +
                "_id='" + _id + '\'' +
                ", batch_code='" + batch_code + '\'' +
                ", activity='" + activity + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", consume_code='" + consume_code + '\'' +
                ", limit=" + limit +
                ", promotion_type=" + promotion_type +
                ", discount=" + discount +
                ", value=" + value +
                ", least_price=" + least_price +
                ", max_value=" + max_value +
                ", sale_price=" + sale_price +
                ", shop_business=" + shop_business +
                ", post_shop=" + post_shop +
                ", suitable_case=" + suitable_case +
                ", suitable_shop=" + suitable_shop +
                ", settlement_type=" + settlement_type +
                ", settlement_default_price=" + settlement_default_price +
                ", expires=" + expires +
                ", is_exchangeable=" + is_exchangeable +
                ", exchange_code='" + exchange_code + '\'' +
                ", guide=" + guide +
                ", is_online_only=" + is_online_only +
                ", status=" + status +
                ", remark='" + remark + '\'' +
                ", shop_businessJson='" + shop_businessJson + '\'' +
                ", guideJson='" + guideJson + '\'' +
                ", postShopJson='" + postShopJson + '\'' +
                ", suitableShopJson='" + suitableShopJson + '\'' +
                ", expiresJson='" + expiresJson + '\'' +
                ", sec=" + sec +
                '}';
    }

}
