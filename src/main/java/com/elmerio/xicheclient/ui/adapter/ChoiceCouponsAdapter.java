/*
 * Lists coupons the user can pick, each row showing a type label, where it applies, its value or
 * discount, a minimum-spend note and its expiry. The list stays reachable through getlist, so a
 * caller can map a clicked position back to the same Coupon the row shows. Row text is chosen
 * first by promotion_type and then by suitable_case.
 */
package com.elmerio.xicheclient.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.Coupon;
import com.elmerio.xicheclient.utils.DateUtil;

import java.util.List;

public class ChoiceCouponsAdapter extends BaseAdapter {

    private List<Coupon> list;
    private Context context;

    public ChoiceCouponsAdapter(List<Coupon> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Returns the adapter's own list reference; after refresh it is the newest list passed in.
     */
    public List<Coupon> getlist(){
        return this.list;
    }

    public void refresh(List<Coupon> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView =  LayoutInflater.from(context).inflate(R.layout.coupons_item, null);
            viewHolder.tv_item_coupons_type = (TextView) convertView.findViewById(R.id.tv_item_coupons_type);
            viewHolder.tv_item_coupons_name = (TextView) convertView.findViewById(R.id.tv_item_coupons_name);
            viewHolder.tv_item_coupons_money = (TextView) convertView.findViewById(R.id.tv_item_coupons_money);
            viewHolder.tv_item_coupons_count = (TextView) convertView.findViewById(R.id.tv_item_coupons_count);
            viewHolder.tv_item_coupons_time = (TextView) convertView.findViewById(R.id.tv_item_coupons_time);
            viewHolder.rl_coupon = (RelativeLayout) convertView.findViewById(R.id.rl_coupon);
            // Captured once per inflated row from the layout; getTextSize reports pixels, which is
            // why it is restored with COMPLEX_UNIT_PX on each bind.
            viewHolder.money_text_size = viewHolder.tv_item_coupons_money.getTextSize();

             /*给converView设置tag,以便于重用*/
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Coupon coupon = list.get(position);

        String typecoupon = "";
        String displaymoney = "";
        String display_name = "";



        String []strings = displaymoney.split("\\.");
        if(strings.length > 1){


            if(strings[1].matches("0+")){
                displaymoney = strings[0];
            }
        }
        // Any other promotion_type leaves type, name and money empty. Each case sets gravity and
        // count visibility because rows are recycled. Only case 1 sets the text size; the others
        // get the layout's size back.
        viewHolder.tv_item_coupons_money.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.money_text_size);
        switch (coupon.getPromotion_type()){
            // Promotion type -1: fixed amount, e.g. value 20 shows ￥20, centred, with the
            // minimum-spend line hidden.
            case -1:                                           //无
                typecoupon = "购卡券";
                viewHolder.tv_item_coupons_money.setGravity(Gravity.CENTER);
                viewHolder.tv_item_coupons_count.setVisibility(View.GONE);
                displaymoney = "￥"+coupon.getValue();
                // suitable_case 1 applies to all shops; 2 and 3 read suitable_shop's name and need
                // it non-null; any other value leaves the name blank.
                switch (coupon.getSuitable_case()){
                    case 1:
                        display_name = "(适用于所有商户)";
                        break;
                    case 2:
                        display_name = "(仅限于" + coupon.getSuitable_shop().getName() + ")";
                        break;
                    case 3:
                        display_name = "(可用于" + coupon.getSuitable_shop().getName() + ")";
                        break;
                }

                break;
            // Type 1: fixed amount aligned to the end with the minimum-spend line visible;
            // setTextSize without a unit uses sp, so this is 46sp.
            case 1:
                typecoupon = "购卡券";
                viewHolder.tv_item_coupons_money.setGravity(Gravity.END);
                viewHolder.tv_item_coupons_count.setVisibility(View.VISIBLE);
                viewHolder.tv_item_coupons_money.setTextSize(46);
                displaymoney = "￥"+coupon.getValue();
                switch (coupon.getSuitable_case()){
                    case 1:
                        display_name = "(适用于所有商户)";
                        break;
                    case 2:
                        display_name = "(仅限于" + coupon.getSuitable_shop().getName() + ")";
                        break;
                    case 3:
                        display_name = "(可用于" + coupon.getSuitable_shop().getName() + ")";
                        break;
                }
                break;
            // Type 2: discount text from DateUtil.getDiscount followed by 折, centred, with the
            // minimum-spend line hidden.
            case 2:
                typecoupon = "购卡券";
                viewHolder.tv_item_coupons_money.setGravity(Gravity.CENTER);
                viewHolder.tv_item_coupons_count.setVisibility(View.GONE);
                displaymoney = DateUtil.getDiscount(coupon.getDiscount()) + "折";
                 if (displaymoney.contains(".")) {
                    displaymoney = DateUtil.getDiscount(coupon.getDiscount()) + "折";
                }
                switch (coupon.getSuitable_case()){
                    case 1:
                        display_name = "(适用于所有商户)";
                        break;
                    case 2:
                        display_name = "(仅限于" + coupon.getSuitable_shop().getName() + ")";
                        break;
                    case 3:
                        display_name = "(可用于" + coupon.getSuitable_shop().getName() + ")";
                        break;
                }
                break;
        }

        viewHolder.tv_item_coupons_type.setText(typecoupon);
        viewHolder.tv_item_coupons_name.setText(display_name);
        viewHolder.tv_item_coupons_money.setText(displaymoney);
        // A least price of exactly 0 means no minimum; otherwise it is truncated to an int, e.g.
        // 99.9 shows 满99可用. Whether this line is seen still depends on the visibility set by the
        // promotion type above.
        if(coupon.getLeast_price() ==0){
            viewHolder.tv_item_coupons_count.setText("");
        }else {
            viewHolder.tv_item_coupons_count.setText("(满"+(int)coupon.getLeast_price()+"可用)");
        }
        String expires ;
        // With no expiry object the coupon's title takes the date's place; otherwise sec is in
        // seconds, reduced by one and turned into milliseconds for DateUtil.getDay.
        if(coupon.getExpires() == null){
            expires = coupon.getTitle();
        }else {
            expires = "有效期至" + (DateUtil.getDay((coupon.getExpires().getSec()-1) * 1000)) ;
        }
        viewHolder.tv_item_coupons_time.setText(expires);

        return convertView;
    }

    class ViewHolder {
        private TextView tv_item_coupons_type, tv_item_coupons_name, tv_item_coupons_money, tv_item_coupons_count,tv_item_coupons_time;
        private RelativeLayout rl_coupon;
        /**
         * The layout's money text size in pixels, kept per row so each bind can restore it.
         */
        private float money_text_size;
    }
}
