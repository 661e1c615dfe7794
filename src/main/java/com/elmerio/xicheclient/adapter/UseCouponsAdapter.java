/*
 * Renders each Coupon as a card whose layout depends on its promotion type: types 1 and 2 show an
 * amount or a discount with a note on which shops accept it, types 3 and 4 show a title or a
 * business name, and every card shows a minimum-spend note and an expiry date. refresh swaps the
 * backing list and redraws. getView restores per-row state such as the amount's text size, because
 * recycled rows keep whatever the previous coupon set.
 */
package com.elmerio.xicheclient.adapter;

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

public class UseCouponsAdapter extends BaseAdapter {
    private List<Coupon> list;
    private Context context;

    public UseCouponsAdapter(List<Coupon> list,Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Returns the list field itself, the same object passed to the constructor or to refresh.
     */
    public List<Coupon> getlist(){
        return list;
    }
    /**
     * Replaces the list reference rather than copying it, then notifyDataSetChanged makes the list
     * view rebind its rows against the new list.
     */
    public void refresh(List<Coupon>list){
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
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_coupons, null);
            viewHolder.tv_item_coupons_type = (TextView) convertView
                    .findViewById(R.id.tv_item_coupons_type);
            viewHolder.tv_item_coupons_name = (TextView) convertView
                    .findViewById(R.id.tv_item_coupons_name);
            viewHolder.tv_item_coupons_money = (TextView) convertView
                    .findViewById(R.id.tv_item_coupons_money);
            // The layout's original money text size, in pixels, is captured once at inflation so
            // each bind can restore it.
            viewHolder.money_text_size = viewHolder.tv_item_coupons_money.getTextSize();
            viewHolder.tv_item_coupons_count = (TextView) convertView
                    .findViewById(R.id.tv_item_coupons_count);
            viewHolder.tv_item_coupons_time = (TextView) convertView
                    .findViewById(R.id.tv_item_coupons_time);
            viewHolder.rl_coupon = (RelativeLayout) convertView
                    .findViewById(R.id.rl_coupon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Coupon coupon = list.get(position);
        String type = "";
        String money = "";
        String name = "";
        // Restores that size before the switch because type 1 enlarges the text to 46; without it
        // a recycled row from a reduction coupon would keep the large text for a discount or
        // service coupon.
        viewHolder.tv_item_coupons_money.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.money_text_size);
        // A promotion type outside 1 to 4 leaves type, money and name empty, and the gravity and
        // count visibility stay as the recycled row had them.
        switch (coupon.getPromotion_type()) {
            case 1:
                type = "减价券";
                viewHolder.tv_item_coupons_money.setGravity(Gravity.RIGHT);
                viewHolder.tv_item_coupons_count.setVisibility(View.VISIBLE);
                // setTextSize(float) takes scaled pixels, unlike the pixel value restored above.
                viewHolder.tv_item_coupons_money.setTextSize(46);
                money = "￥"+coupon.getValue();
                // 小数部分全为零时只显示整数部分
                String[]spit = money.split("\\.");
                // Example: "￥5.0" becomes "￥5", and "￥5.5" and "￥5.25" are kept.
                if(spit.length>1&&spit[1].matches("0+")){
                    money=spit[0];
                }
                // Suitable case 1 needs no shop; cases 2 and 3 read the post shop's name, so such
                // coupons must carry a post shop; other values leave the note empty.
                switch (coupon.getSuitable_case()){
                    case 1:
                        name="(适用于所有商户)";
                        break;
                    case 2:
                        name="(仅限于"+coupon.getPost_shop().getName()+")";
                        break;
                    case 3:
                        name="(可用于"+coupon.getPost_shop().getName()+")";
                        break;
                }
                break;
            case 2:
                type = "折扣券";
                viewHolder.tv_item_coupons_money.setGravity(Gravity.CENTER);
                viewHolder.tv_item_coupons_count.setVisibility(View.GONE);
                // The discount text is DateUtil.getDiscount's output with 折 appended.
                money= DateUtil.getDiscount(coupon.getDiscount()) +"折";
                if(money.contains(".")){
                    money= DateUtil.getDiscount(coupon.getDiscount()) +"折";
                }
                switch (coupon.getSuitable_case()){
                    case 1:
                        name="(适用于所有商户)";
                        break;
                    case 2:
                        name="(仅限于"+coupon.getPost_shop().getName()+")";
                        break;
                    case 3:
                        name="(可用于"+coupon.getPost_shop().getName()+")";
                        break;
                }
                break;
            case 3:
                type = "实物券";
                viewHolder.tv_item_coupons_money.setGravity(Gravity.CENTER);
                viewHolder.tv_item_coupons_count.setVisibility(View.GONE);
                money = coupon.getTitle();
                break;
            case 4:
                type = "服务券";
                viewHolder.tv_item_coupons_money.setGravity(Gravity.CENTER);
                viewHolder.tv_item_coupons_count.setVisibility(View.GONE);
                // A service coupon without a shop business shows empty text instead of failing on
                // null.
                if(coupon.getShop_business() == null){
                    money="";
                }else{
                    money = coupon.getShop_business().getName();
                }
                break;
        }
        viewHolder.tv_item_coupons_type.setText(type);
        viewHolder.tv_item_coupons_name.setText(name);
        viewHolder.tv_item_coupons_money.setText(money);
        // A zero minimum spend clears the note; otherwise the price is cast to int, which
        // truncates, so 29.9 shows as 29. For types 2 to 4 this view is gone, but its text is
        // still set.
        if(coupon.getLeast_price() ==0){
            viewHolder.tv_item_coupons_count.setText("");
        }else{
            viewHolder.tv_item_coupons_count.setText("(满"+(int)coupon.getLeast_price()+"可用)");
        }

        // Expiry seconds minus one, times 1000, gives milliseconds; the one-second step makes an
        // expiry that falls exactly on a day boundary format as the last second of the day before.
        // Example: an expiry of 86400 becomes 86399000 ms.
        viewHolder.tv_item_coupons_time.setText("有效期至"+ DateUtil.getDay((coupon.getExpires().getSec()-1L)*1000L));
        return convertView;

    }

    /**
     * Each holder keeps its own baseline money size, so a row restores the size its own layout
     * started with.
     */
    class ViewHolder{
        private TextView tv_item_coupons_type;
        private TextView tv_item_coupons_name;
        private TextView tv_item_coupons_money;
        private float money_text_size;
        private TextView tv_item_coupons_count;
        private TextView tv_item_coupons_time;
        private RelativeLayout rl_coupon;
    }
}
