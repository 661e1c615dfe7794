/*
 * Holds one card record with balances, counters, expiry and links to a shop card and other
 * businesses, and serves two storage paths. The xUtils @Table and @Column annotations map some
 * fields to columns of a local UserCard table keyed by _id. The Parcelable methods carry every
 * field, mapped or not, through a Parcel. writeToParcel and the Parcel constructor must stay in
 * lockstep. A new field that should be both stored and parcelled needs a @Column annotation and an
 * entry in both Parcel methods.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "UserCard")
public class UserCard implements Parcelable {
    /**
     * With autoGen = false, xUtils uses _id as given instead of generating one, so _id must be
     * set, and unique, before a card is saved.
     */
    @Column(name = "_id", autoGen = false, isId = true)
    private String _id;
    @Column(name = "status")
    private int status;
    @Column(name = "is_online")
    private int is_online;
    @Column(name = "is_official")
    private int is_official;
    /**
     * balance and balance_after, like balance_quantity and balance_quantity_after, are independent
     * stored values; nothing here derives an after value from a before value.
     */
    @Column(name = "balance")
    private float balance;
    @Column(name = "balance_after")
    private float balance_after;
    @Column(name = "balance_quantity")
    private int balance_quantity;
    @Column(name = "balance_quantity_after")
    private int balance_quantity_after;
    @Column(name = "total_recharge")
    private float total_recharge;
    @Column(name = "total_trade")
    private float total_trade;
    @Column(name = "expires")
    private long expires; //有效期 timestamp
    @Column(name = "is_guaranteed")
    private int is_guaranteed;

    //车牌号
    private String auto_license_string;
    private ShopCard shop_card;
    @Column(name = "total_consume")
    private float total_consume;
    private Created created;
    /**
     * Unlike shop_card, this String is a persisted column; the class does not convert between the
     * two, so keeping them in step is left to callers.
     */
    @Column(name = "shopCardsJson")
    private String shopCardsJson;

    /**
     * Persisted as a long; nothing in this class sets it apart from the setter and the Parcel.
     */
    @Column(name = "time")
    private long time;

    private List<Business> otherBusiness;   //别的商家
    /**
     * Not persisted; it travels through the Parcel as a single byte.
     */
    private boolean isCarTypeCard;
    /**
     * Reads in the writeToParcel sequence, which differs from the field declaration order:
     * is_guaranteed comes after created here. When adding a field, follow writeToParcel, not the
     * field list.
     */
    protected UserCard(Parcel in) {
        _id = in.readString();
        status = in.readInt();
        is_online = in.readInt();
        is_official = in.readInt();
        balance = in.readFloat();
        balance_after = in.readFloat();
        balance_quantity = in.readInt();
        balance_quantity_after = in.readInt();
        total_recharge = in.readFloat();
        total_trade = in.readFloat();
        expires = in.readLong();
        auto_license_string = in.readString();
        shop_card = in.readParcelable(ShopCard.class.getClassLoader());
        total_consume = in.readFloat();
        created = in.readParcelable(Created.class.getClassLoader());
        is_guaranteed = in.readInt();
        shopCardsJson = in.readString();
        time = in.readLong();
        // Pairs with writeTypedList. A null list comes back as null. Otherwise each Business is
        // rebuilt through Business.CREATOR into a new ArrayList.
        otherBusiness = in.createTypedArrayList(Business.CREATOR);
        // Any non-zero byte reads as true, and writeToParcel only writes 1 or 0.
        isCarTypeCard = in.readByte() != 0;
    }

    /**
     * Lets the card be built empty, with fields at null, 0 or false, as reflection-based mappers
     * such as xUtils need.
     */
    public UserCard() {
    }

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

    public int getIs_online() {
        return is_online;
    }

    public void setIs_online(int is_online) {
        this.is_online = is_online;
    }

    public int getIs_official() {
        return is_official;
    }

    public void setIs_official(int is_official) {
        this.is_official = is_official;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public float getBalance_after() {
        return balance_after;
    }

    public void setBalance_after(float balance_after) {
        this.balance_after = balance_after;
    }

    public int getBalance_quantity() {
        return balance_quantity;
    }

    public void setBalance_quantity(int balance_quantity) {
        this.balance_quantity = balance_quantity;
    }

    public int getBalance_quantity_after() {
        return balance_quantity_after;
    }

    public void setBalance_quantity_after(int balance_quantity_after) {
        this.balance_quantity_after = balance_quantity_after;
    }

    public float getTotal_recharge() {
        return total_recharge;
    }

    public void setTotal_recharge(float total_recharge) {
        this.total_recharge = total_recharge;
    }

    public float getTotal_trade() {
        return total_trade;
    }

    public void setTotal_trade(float total_trade) {
        this.total_trade = total_trade;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public String getAuto_license_string() {
        return auto_license_string;
    }

    public void setAuto_license_string(String auto_license_string) {
        this.auto_license_string = auto_license_string;
    }

    public ShopCard getShop_card() {
        return shop_card;
    }

    public void setShop_card(ShopCard shop_card) {
        this.shop_card = shop_card;
    }

    public float getTotal_consume() {
        return total_consume;
    }

    public void setTotal_consume(float total_consume) {
        this.total_consume = total_consume;
    }

    public Created getCreated() {
        return created;
    }

    public void setCreated(Created created) {
        this.created = created;
    }

    public int getIs_guaranteed() {
        return is_guaranteed;
    }

    public void setIs_guaranteed(int is_guaranteed) {
        this.is_guaranteed = is_guaranteed;
    }

    public String getShopCardsJson() {
        return shopCardsJson;
    }

    public void setShopCardsJson(String shopCardsJson) {
        this.shopCardsJson = shopCardsJson;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this card.
     */
    public List<Business> getOtherBusiness() {
        return otherBusiness;
    }

    public void setOtherBusiness(List<Business> otherBusiness) {
        this.otherBusiness = otherBusiness;
    }

    public boolean isCarTypeCard() {
        return isCarTypeCard;
    }

    public void setCarTypeCard(boolean carTypeCard) {
        isCarTypeCard = carTypeCard;
    }

    /**
     * Android finds this field by the name CREATOR when unparcelling a UserCard; createFromParcel
     * delegates to the Parcel constructor, and newArray only allocates nulls.
     */
    public static final Creator<UserCard> CREATOR = new Creator<UserCard>() {
        @Override
        public UserCard createFromParcel(Parcel in) {
            return new UserCard(in);
        }

        @Override
        public UserCard[] newArray(int size) {
            return new UserCard[size];
        }
    };

    /**
     * Prints nested objects and every Business in otherBusiness through their own toString, so the
     * output grows with the size of that list.
     */
    @Override
    public String toString() {
        return "UserCard{" +
                "_id='" + _id + '\'' +
                ", status=" + status +
                ", is_online=" + is_online +
                ", is_official=" + is_official +
                ", balance=" + balance +
                ", balance_after=" + balance_after +
                ", balance_quantity=" + balance_quantity +
                ", balance_quantity_after=" + balance_quantity_after +
                ", total_recharge=" + total_recharge +
                ", total_trade=" + total_trade +
                ", expires=" + expires +
                ", auto_license_string='" + auto_license_string + '\'' +
                ", shop_card=" + shop_card +
                ", total_consume=" + total_consume +
                ", created=" + created +
                ", is_guaranteed=" + is_guaranteed +
                ", shopCardsJson='" + shopCardsJson + '\'' +
                ", time=" + time +
                ", otherBusiness=" + otherBusiness +
                ", isCarTypeCard=" + isCarTypeCard +
                '}';
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Floats round-trip exactly through writeFloat and readFloat, and expires and time keep full
     * long precision.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeInt(status);
        dest.writeInt(is_online);
        dest.writeInt(is_official);
        dest.writeFloat(balance);
        dest.writeFloat(balance_after);
        dest.writeInt(balance_quantity);
        dest.writeInt(balance_quantity_after);
        dest.writeFloat(total_recharge);
        dest.writeFloat(total_trade);
        dest.writeLong(expires);
        dest.writeString(auto_license_string);
        dest.writeParcelable(shop_card, flags);
        dest.writeFloat(total_consume);
        dest.writeParcelable(created, flags);
        dest.writeInt(is_guaranteed);
        dest.writeString(shopCardsJson);
        dest.writeLong(time);
        // A null list is written as a length of -1, so the reader restores null rather than an
        // empty list.
        dest.writeTypedList(otherBusiness);
        // The flag is packed as 1 for true and 0 for false, which the constructor reads back with
        // a != 0 test.
        dest.writeByte((byte) (isCarTypeCard ? 1 : 0));
    }
}
