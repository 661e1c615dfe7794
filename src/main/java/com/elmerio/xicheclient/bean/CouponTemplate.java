/*
 * Carries a coupon template's _id, title and quantity as a Parcelable, readable through getters
 * only.
 */
package com.elmerio.xicheclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 购卡赠送的优惠券
 */
public class CouponTemplate implements Parcelable {
    private String _id;
    private String title;
    /**
     * A primitive int, so it is 0 when never set, never null.
     */
    private int quantity;

    public CouponTemplate() {
    }

    /**
     * Reads string, string, int in the same order writeToParcel writes them. A mismatch would put
     * title into _id and the reverse.
     */
    protected CouponTemplate(Parcel in) {
        _id = in.readString();
        title = in.readString();
        quantity = in.readInt();
    }

    public static final Creator<CouponTemplate> CREATOR = new Creator<CouponTemplate>() {
        @Override
        public CouponTemplate createFromParcel(Parcel in) {
            return new CouponTemplate(in);
        }

        @Override
        public CouponTemplate[] newArray(int size) {
            return new CouponTemplate[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public int getQuantity() {
        return quantity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(title);
        dest.writeInt(quantity);
    }
}
