/*
 * Carries one order's details through Android Parcels: numeric codes, money totals, a creation
 * value, a remark, nested objects for user, delivery, shop, coupon, auto_model and
 * service_time_section, and a list of product items. writeToParcel writes nineteen values in a
 * fixed order, and the protected Parcel constructor, called by CREATOR, reads them back in that
 * same order. Nested objects go through writeParcelable, and the list goes through writeTypedList.
 * Only getters are declared, so the Parcel constructor is the only code in this class that assigns
 * the fields.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class OrderDetail implements Parcelable {
    private String _id;
    private String barcode;
    private int paymethod;
    private int mileage;
    private int trade_type;
    private int is_online;

    /**
     * trade_sum and transport_sum are copied as raw floats; nothing here adds them together or
     * rounds them.
     */
    private float trade_sum;
    private float transport_sum;

    private int delivery_type;
    private int status;
    /**
     * created is a boxed Long so it can hold null. It is written with writeValue, which stores a
     * type tag ahead of the value, because writeLong could not carry a null.
     */
    private Long created;
    private String remark;

    private OrderUser user;
    private Delivery delivery;
    private ShopCardShop shop;

    /**
     * Each element must be a ProductItme, because the list is written with writeTypedList and
     * rebuilt with ProductItme.CREATOR.
     */
    private List<ProductItme> product_items;

    private Coupon coupon;
    private AutoModel auto_model;
    private ServiceTime service_time_section;

    public OrderDetail() {
    }

    /**
     * Reads in the exact order that writeToParcel writes. Many neighbouring fields are ints, so
     * swapping a pair such as paymethod and mileage would not fail but would silently exchange
     * their values.
     */
    protected OrderDetail(Parcel in) {
        _id = in.readString();
        barcode = in.readString();
        paymethod = in.readInt();
        mileage = in.readInt();
        trade_type = in.readInt();
        is_online = in.readInt();
        trade_sum = in.readFloat();
        transport_sum = in.readFloat();
        delivery_type = in.readInt();
        status = in.readInt();
        // readValue returns Object, hence the cast. Passing Long's class loader lets it resolve
        // the tagged type.
        created = (Long) in.readValue(Long.class.getClassLoader());
        remark = in.readString();
        // Each nested object is read with its own class's loader so the Parcel can find that
        // class's CREATOR. A null written on the other side comes back as null.
        user = in.readParcelable(OrderUser.class.getClassLoader());
        delivery = in.readParcelable(Delivery.class.getClassLoader());
        shop = in.readParcelable(ShopCardShop.class.getClassLoader());
        // createTypedArrayList rebuilds the list with ProductItme.CREATOR and returns null when
        // writeTypedList was given a null list.
        product_items = in.createTypedArrayList(ProductItme.CREATOR);
        coupon = in.readParcelable(Coupon.class.getClassLoader());
        auto_model = in.readParcelable(AutoModel.class.getClassLoader());
        service_time_section = in.readParcelable(ServiceTime.class.getClassLoader());
    }

    public static final Creator<OrderDetail> CREATOR = new Creator<OrderDetail>() {
        @Override
        public OrderDetail createFromParcel(Parcel in) {
            return new OrderDetail(in);
        }

        @Override
        public OrderDetail[] newArray(int size) {
            return new OrderDetail[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public String getBarcode() {
        return barcode;
    }

    public int getPaymethod() {
        return paymethod;
    }

    public int getMileage() {
        return mileage;
    }

    public int getTrade_type() {
        return trade_type;
    }

    public int getIs_online() {
        return is_online;
    }

    public float getTrade_sum() {
        return trade_sum;
    }

    public float getTransport_sum() {
        return transport_sum;
    }

    public int getDelivery_type() {
        return delivery_type;
    }

    public int getStatus() {
        return status;
    }

    public Long getCreated() {
        return created;
    }

    public String getRemark() {
        return remark;
    }

    public OrderUser getUser() {
        return user;
    }

    public Delivery getDelivery() {
        return delivery;
    }

    public ShopCardShop getShop() {
        return shop;
    }

    public List<ProductItme> getProduct_items() {
        return product_items;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public AutoModel getAuto_model() {
        return auto_model;
    }

    public ServiceTime getService_time_section() {
        return service_time_section;
    }

    @Override
    public String toString() {
        return "OrderDetail{" +
                "_id='" + _id + '\'' +
                ", barcode='" + barcode + '\'' +
                ", paymethod=" + paymethod +
                ", mileage=" + mileage +
                ", trade_type=" + trade_type +
                ", is_online=" + is_online +
                ", trade_sum=" + trade_sum +
                ", transport_sum=" + transport_sum +
                ", delivery_type=" + delivery_type +
                ", status=" + status +
                ", created=" + created +
                ", remark='" + remark + '\'' +
                ", user=" + user +
                ", delivery=" + delivery +
                ", shop=" + shop +
                ", product_items=" + product_items +
                ", coupon=" + coupon +
                ", auto_model=" + auto_model +
                ", service_time_section=" + service_time_section +
                '}';
    }

    /**
     * Returns 0, declaring that the written contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(barcode);
        dest.writeInt(paymethod);
        dest.writeInt(mileage);
        dest.writeInt(trade_type);
        dest.writeInt(is_online);
        dest.writeFloat(trade_sum);
        dest.writeFloat(transport_sum);
        dest.writeInt(delivery_type);
        dest.writeInt(status);
        // writeValue is paired with readValue in the constructor; switching only one side to
        // writeLong or readLong would shift every later read.
        dest.writeValue(created);
        dest.writeString(remark);
        // The caller's flags are passed down, so the nested objects write themselves under the
        // same flags.
        dest.writeParcelable(user, flags);
        dest.writeParcelable(delivery, flags);
        dest.writeParcelable(shop, flags);
        dest.writeTypedList(product_items);
        dest.writeParcelable(coupon, flags);
        dest.writeParcelable(auto_model, flags);
        dest.writeParcelable(service_time_section, flags);
    }
}
