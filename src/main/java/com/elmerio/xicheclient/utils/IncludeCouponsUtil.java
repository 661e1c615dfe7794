/*
 * Fills one coupon item view from a Coupon. It chooses the label, the left and right background
 * pair, the amount text and its styling, the "minimum spend" or "maximum discount" line, and the
 * shop-applicability note. A single switch on promotion_type sets these values: each branch uses
 * the expired backgrounds when isExpires is true and its own type-specific pair otherwise. The
 * branch only fills local strings, and the shared lines at the end write those strings and the
 * expiry date into the text views.
 */
package com.elmerio.xicheclient.utils;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.Coupon;

public class IncludeCouponsUtil {

    /**
     * Branches for types 1, 2, 3, 4, 6 and 7 each set their own style; types 5 and every other
     * value go to the default branch.
     */
    public static void coupons(View view, Coupon coupon, boolean isExpires){
        TextView tv_item_coupons_type = (TextView) view.findViewById(R.id.tv_item_coupons_type);
        TextView tv_item_coupons_name = (TextView) view.findViewById(R.id.tv_item_coupons_name);
        TextView tv_item_coupons_money = (TextView) view.findViewById(R.id.tv_item_coupons_money);
        TextView tv_item_coupons_count = (TextView) view.findViewById(R.id.tv_item_coupons_count);
        TextView tv_item_coupons_time = (TextView) view.findViewById(R.id.tv_item_coupons_time);
        LinearLayout ll_left= (LinearLayout) view.findViewById(R.id.ll_left);
        RelativeLayout rl_right= (RelativeLayout) view.findViewById(R.id.rl_right);
        RelativeLayout rl_couponsitem= (RelativeLayout) view.findViewById(R.id.rl_couponsitem);
        // These start empty, so a branch that does not set one, such as an unknown suitable_case,
        // leaves the matching text view blank.
        String title="";
        String money="";
        String shopname="";
        switch (coupon.getPromotion_type()) {
            case 1://1购卡券
                title="购卡券";
                if (isExpires) {
                    ll_left.setBackgroundResource(R.drawable.bg_expire_left);
                    rl_right.setBackgroundResource(R.drawable.bg_expire_right);
                } else {
                    ll_left.setBackgroundResource(R.drawable.bg_purchase_left);
                    rl_right.setBackgroundResource(R.drawable.bg_purchase_right);
                }
                rl_couponsitem.setGravity(Gravity.CENTER);
                tv_item_coupons_count.setVisibility(View.VISIBLE);
                // Types 1 and 6 use size 46 for a money amount, while title-based types use 36.
                // Type 2 sets no size, so the view keeps whatever size it already had.
                tv_item_coupons_money.setTextSize(46);
                money="￥"+coupon.getValue();
                // With value 20.0, "￥20.0" splits into "￥20" and "0", so "￥20" is shown. 20.5
                // stays "￥20.5", and 20.25 stays "￥20.25".
                String str[] = money.split("\\.");
                //小数部分全为零时就整数显示
                if(str.length > 1  && str[1].matches("0+")){
                    money=str[0];
                }
                // Only in this branch does a failure in the shop lookup, for example from
                // getSuitable_shop(), get caught. It then leaves shopname empty, and the view is
                // still filled.
                try {
                    switch (coupon.getSuitable_case()){
                        case 1:
                            shopname = "(适用于所有商户)";
                            break;
                        case 2:
                            shopname="(仅限于"+coupon.getSuitable_shop().getName()+")";
                            break;
                        case 3:
                            shopname="(可用于"+coupon.getSuitable_shop().getName()+")";
                            break;
                        default:
                            break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // A least_price of 0 means no minimum spend line; otherwise the price is cut to an
                // int, so 99.9 shows as "(满99可用)".
                if (coupon.getLeast_price()==0){
                    tv_item_coupons_count.setText("");
                }else {
                    tv_item_coupons_count.setText("(满"+(int)coupon.getLeast_price()+"可用)");
                }
                break;
            case 2://2打折卡券
                // When there is no minimum spend, the maximum-discount line is shown only for a
                // max_value other than -1 or 0. For example, 30.0 shows "(最高可减30)".
                if (coupon.getLeast_price()==0){
                    //最高可减免
                    if (coupon.getMax_value()!=-1&& coupon.getMax_value()!=0) {
                        tv_item_coupons_count.setText("(最高可减" +(int)coupon.getMax_value()+ ")");
                    }else {
                        tv_item_coupons_count.setText("");
                    }
                }else {
                    tv_item_coupons_count.setText("(满"+(int)coupon.getLeast_price()+"可用)");
                }
                if (isExpires) {
                    ll_left.setBackgroundResource(R.drawable.bg_expire_left);
                    rl_right.setBackgroundResource(R.drawable.bg_expire_right);
                } else {
                    ll_left.setBackgroundResource(R.drawable.bg_purchase_left);
                    rl_right.setBackgroundResource(R.drawable.bg_purchase_right);
                }
                title="购卡券";
                rl_couponsitem.setGravity(Gravity.CENTER);
                tv_item_coupons_count.setVisibility(View.VISIBLE);
                // A whole-number discount such as 8 is shown as "8折" directly; a value whose text
                // contains a decimal point is reformatted by DateUtil.getDiscount.
                money=coupon.getDiscount()+"折";
                if (money.contains(".")){
                    money=DateUtil.getDiscount(coupon.getDiscount())+"折";
                }
                switch (coupon.getSuitable_case()){
                    case 1:
                        shopname = "(适用于所有商户)";
                        break;
                    case 2:
                        shopname="(仅限于"+coupon.getSuitable_shop().getName()+")";
                        break;
                    case 3:
                        shopname="(可用于"+coupon.getSuitable_shop().getName()+")";
                        break;
                    default:
                        break;
                }
                break;
            case 3://3兑换券
                title="兑换券";
                //过期
                if (isExpires) {
                    ll_left.setBackgroundResource(R.drawable.bg_expire_left);
                    rl_right.setBackgroundResource(R.drawable.bg_expire_right);
                } else {
                    ll_left.setBackgroundResource(R.drawable.bg_gift_left);
                    rl_right.setBackgroundResource(R.drawable.bg_gift_right);
                }
                // Exchange-type coupons center the amount text and hide the count line, showing
                // the coupon title in place of a price.
                tv_item_coupons_money.setGravity(Gravity.CENTER);
                tv_item_coupons_count.setVisibility(View.GONE);
                money=coupon.getTitle();
                tv_item_coupons_money.setTextSize(36);
                switch (coupon.getSuitable_case()){
                    case 1:
                        shopname = "(适用于所有商户)";
                        break;
                    case 2:
                        shopname="(仅限于"+ coupon.getSuitable_shop().getName()+")";
                        break;
                    case 3:
                        shopname="(可用于"+ coupon.getSuitable_shop().getName()+")";
                        break;
                    default:
                        break;
                }
                break;
            // Type 4 produces the same view as type 3; only the order of the statements differs.
            case 4:
                title="兑换券";
                if (isExpires) {
                    ll_left.setBackgroundResource(R.drawable.bg_expire_left);
                    rl_right.setBackgroundResource(R.drawable.bg_expire_right);
                } else {
                    ll_left.setBackgroundResource(R.drawable.bg_gift_left);
                    rl_right.setBackgroundResource(R.drawable.bg_gift_right);
                }
                tv_item_coupons_money.setGravity(Gravity.CENTER);
                switch (coupon.getSuitable_case()){
                    case 1:
                        shopname = "(适用于所有商户)";
                        break;
                    case 2:
                        shopname="(仅限于"+coupon.getSuitable_shop().getName()+")";
                        break;
                    case 3:
                        shopname="(可用于"+coupon.getSuitable_shop().getName()+")";
                        break;
                    default:
                        break;
                }
                tv_item_coupons_count.setVisibility(View.GONE);
                tv_item_coupons_money.setTextSize(36);
                money=coupon.getTitle();
                break;
            case 6://6现金券
                if (coupon.getLeast_price()==0){
                    tv_item_coupons_count.setText("");
                }else {
                    tv_item_coupons_count.setText("(满"+(int)coupon.getLeast_price()+"可用)");
                }
                title="现金券";
                //过期
                if (isExpires) {
                    ll_left.setBackgroundResource(R.drawable.bg_expire_left);
                    rl_right.setBackgroundResource(R.drawable.bg_expire_right);

                } else {
                    ll_left.setBackgroundResource(R.drawable.bg_cash_left);
                    rl_right.setBackgroundResource(R.drawable.bg_cash_right);
                }
                // Cash coupons align the amount to the end of the text view, while type 1 centers
                // the whole item container instead.
                tv_item_coupons_money.setGravity(Gravity.END);
                tv_item_coupons_count.setVisibility(View.VISIBLE);
                tv_item_coupons_money.setTextSize(46);
                // The same trailing-zero trimming as in type 1 applies: "￥50.0" becomes "￥50".
                money="￥"+coupon.getValue();
                String str2[] = money.split("\\.");
                //小数部分全为零时就整数显示
                if(str2.length > 1  && str2[1].matches("0+")){
                    money=str2[0];
                }
                switch (coupon.getSuitable_case()){
                    case 1:
                        shopname = "(适用于所有商户)";
                        break;
                    case 2:
                        shopname="(仅限于"+coupon.getSuitable_shop().getName()+")";
                        break;
                    case 3:
                        shopname="(可用于"+coupon.getSuitable_shop().getName()+")";
                        break;
                    default:
                        break;
                }
                break;
            case 7://7接车券
                title="接车券";
                if (isExpires) {
                    ll_left.setBackgroundResource(R.drawable.bg_expire_left);
                    rl_right.setBackgroundResource(R.drawable.bg_expire_right);
                } else {
                    ll_left.setBackgroundResource(R.drawable.bg_pickup_left);
                    rl_right.setBackgroundResource(R.drawable.bg_pickup_right);
                }
                switch (coupon.getSuitable_case()){
                    case 1:
                        shopname = "(适用于所有商户)";
                        break;
                    case 2:
                        shopname="(仅限于"+coupon.getSuitable_shop().getName()+")";
                        break;
                    case 3:
                        shopname="(可用于"+coupon.getSuitable_shop().getName()+")";
                        break;
                    default:
                        break;
                }
                tv_item_coupons_count.setVisibility(View.GONE);
                tv_item_coupons_money.setTextSize(36);
                money=coupon.getTitle();
                break;
            // The fallback uses the pickup backgrounds with the generic "优惠券" label. The whole
            // branch is wrapped in the try, so a failed lookup leaves whichever fields were
            // already set.
            default:
                try {
                    title="优惠券";
                    //过期
                    if (isExpires) {
                        ll_left.setBackgroundResource(R.drawable.bg_expire_left);
                rl_right.setBackgroundResource(R.drawable.bg_expire_right);
                    } else {
                        ll_left.setBackgroundResource(R.drawable.bg_pickup_left);
                rl_right.setBackgroundResource(R.drawable.bg_pickup_right);

                    }
                    switch (coupon.getSuitable_case()){
                        case 1:
                            shopname = "(适用于所有商户)";
                            break;
                        case 2:
                            shopname="(仅限于"+coupon.getSuitable_shop().getName()+")";
                            break;
                        case 3:
                            shopname="(可用于"+coupon.getSuitable_shop().getName()+")";
                            break;
                        default:
                            break;
                     }
                    tv_item_coupons_count.setVisibility(View.GONE);
                    tv_item_coupons_money.setTextSize(36);
                    money=coupon.getTitle();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
        // These writes run for every type, after the switch, so each branch only needs to prepare
        // strings.
        tv_item_coupons_type.setText(title);
        tv_item_coupons_name.setText(shopname);
        tv_item_coupons_money.setText(money);
        // The expiry seconds are reduced by one before conversion to milliseconds, so an expiry
        // falling exactly on a day boundary shows the previous day, the last day it is valid. The
        // 1L literals make the arithmetic long, so multiplying by 1000 does not overflow int
        // range.
        tv_item_coupons_time.setText("有效期至"+DateUtil.getDay((coupon.getExpires().getSec()-1L)*1000L));

    }
}
