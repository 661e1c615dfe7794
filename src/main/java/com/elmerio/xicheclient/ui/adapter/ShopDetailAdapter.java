/*
 * Lists the ShopCard products of one Shop. Each bind delegates the coupon count and the card
 * details, including up to four business slots and an overflow block, to IncludeShopCardsUtils
 * with this row's views. Rows are recycled through a ViewHolder in the view tag. Both the buy area
 * and the card block open RechargeActivity carrying the fixed shop and the row's card.
 */
package com.elmerio.xicheclient.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.CouponTemplate;
import com.elmerio.xicheclient.bean.Shop;
import com.elmerio.xicheclient.bean.ShopCard;
import com.elmerio.xicheclient.ui.activity.RechargeActivity;
import com.elmerio.xicheclient.utils.IncludeShopCardsUtils;

import java.util.List;

/**
 * The shop is fixed at construction, while refresh can replace the card list.
 */
public class ShopDetailAdapter extends BaseAdapter {
    private Context context;
    private List<ShopCard> list;
    /**
     * Sent with every row's recharge request, so all rows are treated as belonging to this one
     * shop.
     */
    private Shop shop;

    public ShopDetailAdapter(Context context, List<ShopCard> list, Shop shop) {
        this.context = context;
        this.list = list;
        this.shop = shop;
    }

    /**
     * Replaces only the card list and redraws; the shop stays the same.
     */
    public void refresh(List<ShopCard> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row returns its holder from the tag; only a new row inflates
        // shop_details_item and performs the lookups.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.shop_details_item, null);
            holder = new ViewHolder();
            holder.tv_shop_cardname = (TextView) convertView.findViewById(R.id.tv_shop_cardname);
            holder.tv_shop_time = (TextView) convertView.findViewById(R.id.tv_shop_time);
            holder.tv_shop_cardmoney = (TextView) convertView.findViewById(R.id.tv_shop_cardmoney);
            holder.rl_shop_pay = (RelativeLayout) convertView.findViewById(R.id.rl_shop_pay);
            holder.tv_shop_pay = (TextView) convertView.findViewById(R.id.tv_shop_pay);
            holder.tv_shop_cardtype= (TextView) convertView.findViewById(R.id.tv_shop_cardtype);
            holder.ll_shopcard=(LinearLayout) convertView.findViewById(R.id.ll_shopcard);
            holder.ll_buss_other = (LinearLayout) convertView.findViewById(R.id.ll_buss_other);
            holder.rl_card_peifu= (RelativeLayout) convertView.findViewById(R.id.rl_card_peifu);
            holder.tv_shop_coupons= (TextView) convertView.findViewById(R.id.tv_shop_coupons);
            holder.ll_coupon= (LinearLayout) convertView.findViewById(R.id.ll_coupon);
            holder.ll_buss_0 = (LinearLayout)convertView.findViewById(R.id.ll_buss_0);
            holder.iv_buss_0 = (ImageView) convertView.findViewById(R.id.iv_buss_0);
            holder.tv_buss_0 = (TextView) convertView.findViewById(R.id.tv_buss_0);
            holder.ll_buss_1 = (LinearLayout)convertView.findViewById(R.id.ll_buss_1);
            holder.iv_buss_1 = (ImageView) convertView.findViewById(R.id.iv_buss_1);
            holder.tv_buss_1 = (TextView) convertView.findViewById(R.id.tv_buss_1);
            holder.ll_buss_2 = (LinearLayout)convertView.findViewById(R.id.ll_buss_2);
            holder.iv_buss_2 = (ImageView)convertView.findViewById(R.id.iv_buss_2);
            holder.tv_buss_2 = (TextView)convertView.findViewById(R.id.tv_buss_2);
            holder.ll_buss_3 = (LinearLayout)convertView.findViewById(R.id.ll_buss_3);
            holder.iv_buss_3 = (ImageView)convertView.findViewById(R.id.iv_buss_3);
            holder.tv_buss_3 = (TextView)convertView.findViewById(R.id.tv_buss_3);
            convertView.setTag(holder);

        }
        // Final so both click listeners capture the card for this position rather than the one a
        // recycled row showed before.
        final ShopCard shopCard= list.get(position);
        List<CouponTemplate> coupon_templateList=shopCard.getCoupon_templates();
        // Hands the card's coupon templates, the coupon container and the coupon label to the
        // utility, with null for its third argument.
        IncludeShopCardsUtils.showCouuponCount(coupon_templateList,holder.ll_coupon,null,
                holder.tv_shop_coupons);
        // Arguments are positional: the null pair comes before the type view, the four business
        // text views come next, and then the layouts in the order 1, 2, 3, other, 0, followed by
        // the four icons. Reordering any of them would fill the wrong slot.
        IncludeShopCardsUtils.showShopCards(context,shopCard, holder.tv_shop_cardname, holder.tv_shop_time,
                null, null, holder.tv_shop_cardtype,holder.tv_buss_0,
                holder.tv_buss_1, holder.tv_buss_2, holder.tv_buss_3, holder.tv_shop_cardmoney,
                holder.ll_buss_1, holder.ll_buss_2, holder.ll_buss_3, holder.ll_buss_other,
                holder.ll_buss_0, holder.iv_buss_0, holder.iv_buss_1,
                holder.iv_buss_2, holder.iv_buss_3);
        // The buy area and the card block start the same recharge screen with the same shop and
        // shopCard extras.
        holder.rl_shop_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,RechargeActivity.class);
                intent.putExtra("shop",shop);
                intent.putExtra("shopCard",shopCard);
                context.startActivity(intent);
            }
        });
        holder.ll_shopcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,RechargeActivity.class);
                intent.putExtra("shop",shop);
                intent.putExtra("shopCard",shopCard);
                context.startActivity(intent);
            }
        });
        // The label is set on every bind, so a recycled row always reads 购买.
        holder.tv_shop_pay.setText("购买");
        return convertView;
    }

    /**
     * Caches every child view of a row, including the four business slots, their icons and the
     * coupon views.
     */
    public class ViewHolder {
        private TextView tv_shop_cardname;
        private TextView tv_shop_time;
        private TextView tv_shop_cardmoney;
        private RelativeLayout rl_shop_pay;
        private TextView tv_shop_pay;
        private TextView tv_shop_cardtype;
        private LinearLayout ll_shopcard;
        private LinearLayout ll_buss_other;
        private RelativeLayout rl_card_peifu;
        private LinearLayout ll_coupon;
        private TextView tv_shop_coupons;
        private LinearLayout ll_buss_0;
        private ImageView iv_buss_0;
        private TextView tv_buss_0;
        private LinearLayout ll_buss_1;
        private ImageView iv_buss_1;
        private TextView tv_buss_1;
        private LinearLayout ll_buss_2;
        private ImageView iv_buss_2;
        private TextView tv_buss_2;
        private LinearLayout ll_buss_3;
        private ImageView iv_buss_3;
        private TextView tv_buss_3;
    }

}
