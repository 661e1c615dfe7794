/*
 * Renders each ShopCard in a list as one item_shop_details row, showing its name, validity period,
 * sale price with a bonus summary, up to four service lines and an optional link that opens more
 * services. getView branches on the card's is_rechargeable flag. When it is 0, a count card shows
 * its supported car types and how many uses it grants. Otherwise, a stored-value card merges car
 * types with equal per-use prices into shared lines and divides the sale price by each price to
 * get a use count. Rows are recycled through a ViewHolder kept in the view tag, so any visibility
 * or text a branch does not set carries over from the row's previous card.
 */
package com.elmerio.xicheclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.activity.RechargeActivity;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.Car;
import com.elmerio.xicheclient.bean.CarType;
import com.elmerio.xicheclient.bean.CouponTemplate;
import com.elmerio.xicheclient.bean.Shop;
import com.elmerio.xicheclient.bean.ShopCard;
import com.elmerio.xicheclient.utils.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The list can be swapped through refresh, while the shop stays fixed for the adapter's life and
 * is attached to every purchase intent.
 */
public class ShopDetailAdapter extends BaseAdapter {

    private Context context;
    private List<ShopCard> list;
    /**
     * Passed unchanged to RechargeActivity together with whichever card the user buys.
     */
    private Shop shop;

    /**
     * Stores the given list reference as is and asks the attached list view to rebind every
     * visible row.
     */
    public void refresh(List<ShopCard> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public ShopDetailAdapter(Context context, List<ShopCard> list, Shop shop) {
        this.context = context;
        this.list = list;
        this.shop = shop;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because a null list from the constructor or from refresh
        // fails here on the first layout pass.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with a card when refresh reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null != convertView) {
            // A recycled row already carries the holder that was attached when it was first
            // inflated.
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Inflating with a null parent means the root element's layout_* attributes are not
            // applied from the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_details, null);
            holder = new ViewHolder();
            holder.tv_shop_cardname = (TextView) convertView.findViewById(R.id.tv_shop_cardname);
            holder.tv_shop_time = (TextView) convertView.findViewById(R.id.tv_shop_time);
            holder.tv_shop_cardmoney = (TextView) convertView.findViewById(R.id.tv_shop_cardmoney);
            holder.rl_shop_pay = (RelativeLayout) convertView.findViewById(R.id.rl_shop_pay);
            holder.tv_shop_pay = (TextView) convertView.findViewById(R.id.tv_shop_pay);
            holder.tv_shop_cardtype = (TextView) convertView.findViewById(R.id.tv_shop_cardtype);

            holder.ll_buss_other = (LinearLayout) convertView.findViewById(R.id.ll_buss_other);
            holder.rl_card_peifu = (RelativeLayout) convertView.findViewById(R.id.rl_card_peifu);
            holder.ll_buss_0 = (LinearLayout) convertView.findViewById(R.id.ll_buss_0);
            holder.iv_buss_0 = (ImageView) convertView.findViewById(R.id.iv_buss_0);
            holder.tv_buss_0 = (TextView) convertView.findViewById(R.id.tv_buss_0);
            holder.ll_buss_1 = (LinearLayout) convertView.findViewById(R.id.ll_buss_1);
            holder.iv_buss_1 = (ImageView) convertView.findViewById(R.id.iv_buss_1);
            holder.tv_buss_1 = (TextView) convertView.findViewById(R.id.tv_buss_1);
            holder.ll_buss_2 = (LinearLayout) convertView.findViewById(R.id.ll_buss_2);
            holder.iv_buss_2 = (ImageView) convertView.findViewById(R.id.iv_buss_2);
            holder.tv_buss_2 = (TextView) convertView.findViewById(R.id.tv_buss_2);
            holder.ll_buss_3 = (LinearLayout) convertView.findViewById(R.id.ll_buss_3);
            holder.iv_buss_3 = (ImageView) convertView.findViewById(R.id.iv_buss_3);
            holder.tv_buss_3 = (TextView) convertView.findViewById(R.id.tv_buss_3);

            convertView.setTag(holder);
        }
        // Final because the purchase click listener below captures it.
        final ShopCard shopCard = list.get(position);
        String smallcard = "";

        // A fresh per-row copy of the card's services. The stored-value branch removes entries
        // from it, which leaves the card's own list untouched, and the click listeners capture it.
        final List<Business> businesses = new ArrayList<>();
        CarType carType = shopCard.getCar_types();
        if (carType == null) {
            // This default CarType is local only, but when the card already has car types, the
            // missing Car entries below are written into the card's own object.
            carType = new CarType();
        }
        if (carType.getCar() == null) {
            carType.setCar(new Car());
        }
        if (carType.getSuv5() == null) {
            carType.setSuv5(new Car());
        }
        if (carType.getSuv7() == null) {
            carType.setSuv7(new Car());
        }
        if (carType.getMpv() == null) {
            carType.setMpv(new Car());
        }

        // Unsupported types get price -1, so they compare equal to each other and unequal to any
        // real price in the grouping below. For example, if only car is supported at 20, then
        // suv5, suv7 and mpv all become -1. Repeating this on every bind gives the same result.
        if (carType.getCar().getIs_support() != 1) {
            carType.getCar().setPrice(-1);
        }
        if (carType.getSuv5().getIs_support() != 1) {
            carType.getSuv5().setPrice(-1);
        }
        if (carType.getSuv7().getIs_support() != 1) {
            carType.getSuv7().setPrice(-1);
        }
        if (carType.getMpv().getIs_support() != 1) {
            carType.getMpv().setPrice(-1);
        }

        // Used both as the displayed sale price and as the budget divided by each per-use price.
        final float default_recharge = shopCard.getDefault_recharge();
        String ss = "";
        List<CouponTemplate> coupon_templateList = shopCard.getCoupon_templates();
        if (shopCard.getIs_rechargeable() == 0) { //计次卡特殊处理
            // Count-card path, which shows only the first service together with the card's total
            // number of uses.
            StringBuilder name = new StringBuilder();
            //洗车服务处理
            if (shopCard.getBusinesses() == null || shopCard.getBusinesses().isEmpty()) {
                // A card without services shows no service line at all.
                holder.ll_buss_0.setVisibility(View.GONE);
                holder.ll_buss_other.setVisibility(View.GONE);
                holder.ll_buss_1.setVisibility(View.GONE);
                holder.ll_buss_2.setVisibility(View.GONE);
                holder.ll_buss_3.setVisibility(View.GONE);
            } else {
                holder.ll_buss_0.setVisibility(View.VISIBLE);
                businesses.addAll(shopCard.getBusinesses());
                // Only the first service is used, for its name and its quantity.
                Business business = businesses.get(0);
                // The car-type variant is taken when the card has car types and at least one has a
                // non-zero support flag. Its label joins the labels of types flagged 1 with
                // slashes and drops the trailing slash. For example, car and suv5 supported give
                // "轿车/紧凑SUV". The count is the service quantity plus the promotion quantity, so 10
                // plus 2 shows 12.
                if (shopCard.getCar_types() != null && (shopCard.getCar_types().getCar().getIs_support() != 0 ||
                        shopCard.getCar_types().getSuv5().getIs_support() != 0 || shopCard.getCar_types().getSuv7().getIs_support() != 0 ||
                        shopCard.getCar_types().getMpv().getIs_support() != 0)) {
                    if (carType.getCar() != null && carType.getCar().getIs_support() == 1) {
                        name.append("轿车");
                        name.append("/");
                    }
                    if (carType.getSuv5() != null && carType.getSuv5().getIs_support() == 1) {
                        name.append("紧凑SUV");
                        name.append("/");
                    }
                    if (carType.getSuv7() != null && carType.getSuv7().getIs_support() == 1) {
                        name.append("普通SUV");
                        name.append("/");
                    }
                    if (carType.getMpv() != null && carType.getMpv().getIs_support() == 1) {
                        name.append("MPV及更大");
                        name.append("/");
                    }
                    smallcard = "支持车型：" + name.substring(0, name.length() - 1).toString() + "<font color=\"#ff7300\">" + "(" + (business.getQuantity() + shopCard.getDefault_promotion_quantity()) + "次)" + "</font>";
                    holder.iv_buss_0.setImageResource(R.drawable.ico_suv);
                } else {
                    // Without car-type support, the line names the first service and shows the
                    // same total of quantity plus promotion quantity.
                    smallcard = businesses.get(0).getName() + ":" + "可以消费<font color=\"#ff7300\">" + (business.getQuantity() + shopCard.getDefault_promotion_quantity()) + "</font>次";
                    holder.iv_buss_0.setImageResource(R.drawable.ico_baoyang);
                }
                holder.tv_buss_0.setText(Html.fromHtml(smallcard));

                // The other lines are hidden explicitly because a recycled row may still show them
                // from a stored-value card.
                holder.ll_buss_other.setVisibility(View.GONE);
                holder.ll_buss_1.setVisibility(View.GONE);
                holder.ll_buss_2.setVisibility(View.GONE);
                holder.ll_buss_3.setVisibility(View.GONE);
            }
            //售价处理
            if (shopCard.getDefault_promotion_quantity() != 0 || coupon_templateList != null && !coupon_templateList.isEmpty()) {
                // The && clauses bind tighter than ||, so the outer test means either a promotion
                // quantity or a non-empty coupon list. With both present, the coupon quantities
                // are summed into a single note, so promotion 2 with templates of 1 and 3 gives
                // "(赠2次,4张优惠券)". In the else branch at most one of the two conditions holds, so
                // the later assignment never overwrites the earlier one.
                if (shopCard.getDefault_promotion_quantity() != 0 && coupon_templateList != null && !coupon_templateList.isEmpty()) {
                    int sum = 0;
                    for (CouponTemplate template : coupon_templateList) {
                        sum += template.getQuantity();
                    }
                    ss = "(赠" + shopCard.getDefault_promotion_quantity() + "次," + sum + "张优惠券)";
                } else {
                    if (shopCard.getDefault_promotion_quantity() != 0) {
                        ss = "(赠" + shopCard.getDefault_promotion_quantity() + "次)";
                    }
                    if (coupon_templateList != null && !coupon_templateList.isEmpty()) {
                        int sum = 0;
                        for (CouponTemplate template : coupon_templateList) {
                            sum += template.getQuantity();
                        }
                        ss = "(赠" + sum + "张优惠券)";
                    }
                }
            }
            // ss stays empty when the card has no bonus, leaving just the highlighted price, which
            // is printed as a float such as 100.0.
            String cardmoney = "售价:" + "<font color=\"#ff7300\">" + "￥" + shopCard.getDefault_recharge() + ss + "</font>";
            holder.tv_shop_cardmoney.setText(Html.fromHtml(cardmoney));
            // The badge text and its background mark the card kind, and the stored-value branch
            // sets both to its own values.
            holder.tv_shop_cardtype.setText("次");
            holder.tv_shop_cardname.setText(shopCard.getName());
            holder.tv_shop_cardtype.setBackgroundResource(R.drawable.shop_give);
        } else { //充值卡处理
            //售价处理
            if (shopCard.getDefault_promotion() != 0 || coupon_templateList != null && !coupon_templateList.isEmpty()) {
                if (shopCard.getDefault_promotion() != 0 && coupon_templateList != null && !coupon_templateList.isEmpty()) {
                    int sum = 0;
                    for (CouponTemplate template : coupon_templateList) {
                        sum += template.getQuantity();
                    }
                    ss = "(赠￥" + shopCard.getDefault_promotion() + "," + sum + "张优惠券)";
                } else {
                    if (shopCard.getDefault_promotion() != 0) {
                        ss = "(赠￥" + shopCard.getDefault_promotion() + ")";
                    }
                    if (coupon_templateList != null && !coupon_templateList.isEmpty()) {
                        int sum = 0;
                        for (CouponTemplate template : coupon_templateList) {
                            sum += template.getQuantity();
                        }
                        ss = "(赠" + sum + "张优惠券)";
                    }
                }
            }
            String cardmoney = "售价:" + "<font color=\"#ff7300\">" + "￥" + shopCard.getDefault_recharge() + ss + "</font>";
            holder.tv_shop_cardmoney.setText(Html.fromHtml(cardmoney));
            holder.tv_shop_cardtype.setText("储");
            holder.tv_shop_cardtype.setBackgroundResource(R.drawable.shop_compensate);
            //存在套餐处理
            if (shopCard.getBusinesses() == null) {
                // Without a service list, every service line and the more link are hidden, so the
                // placeholder texts set here are never visible.
                holder.tv_buss_0.setText("null");
                holder.tv_buss_1.setText("null");
                holder.tv_buss_2.setText("null");
                holder.tv_buss_3.setText("null");
                holder.ll_buss_0.setVisibility(View.GONE);
                holder.ll_buss_1.setVisibility(View.GONE);
                holder.ll_buss_2.setVisibility(View.GONE);
                holder.ll_buss_3.setVisibility(View.GONE);
                holder.ll_buss_other.setVisibility(View.GONE);
            } else {

                // The copy is later pruned to the services not already shown as car-type lines.
                businesses.addAll(shopCard.getBusinesses());

                //洗车服务处理
                String category_name_0 = "";
                String category_name_1 = "";
                String category_name_2 = "";
                String category_name_3 = "";
                Car cartype_0 = null;
                Car cartype_1 = null;
                Car cartype_2 = null;
                Car cartype_3 = null;
                // Walks the four car types in size order (car, suv5, suv7, mpv) and merges
                // neighbours with equal prices into one line, with a representative Car supplying
                // price, support flag and business id. Because unsupported types share -1, they
                // tend to merge. For example, car 25, suv5 25, suv7 35 and mpv unsupported (-1)
                // reach the three-line else branch, and the mpv line is then hidden for lack of
                // support.
                if (carType.getCar().getPrice() == carType.getSuv5().getPrice()) {
                    if (carType.getSuv5().getPrice() == carType.getSuv7().getPrice()) {
                        // All four prices are equal, and two lines are still shown, with car and
                        // mpv as representatives at the same price.
                        if (carType.getSuv7().getPrice() == carType.getMpv().getPrice()) {
                            category_name_0 = "轿车/紧凑SUV";
                            category_name_1 = "普通SUV及更大";
                            cartype_0 = carType.getCar();
                            cartype_1 = carType.getMpv();
                        } else if (carType.getMpv().getIs_support() == 1) {
                            category_name_0 = "轿车/SUV";
                            category_name_1 = "MPV及更大";
                            cartype_0 = carType.getCar();
                            cartype_1 = carType.getMpv();
                        } else {
                            category_name_0 = "轿车";
                            category_name_1 = "SUV";
                            cartype_0 = carType.getCar();
                            cartype_1 = carType.getSuv5();
                        }
                    } else if (carType.getSuv7().getPrice() == carType.getMpv().getPrice()) {
                        // car equals suv5 and suv7 equals mpv, but the two pairs differ. When
                        // neither car nor suv7 is supported, no line is assigned, isSupport stays
                        // false and the row falls back to listing services by name.
                        if (carType.getCar().getIs_support() == 1) {
                            if (carType.getSuv7().getIs_support() == 1) {
                                category_name_0 = "轿车/紧凑SUV";
                                category_name_1 = "普通SUV及更大";
                                cartype_0 = carType.getCar();
                                cartype_1 = carType.getSuv7();
                            } else {
                                category_name_0 = "轿车";
                                category_name_1 = "紧凑SUV";
                                cartype_0 = carType.getCar();
                                cartype_1 = carType.getSuv5();
                            }
                        } else {
                            if (carType.getSuv7().getIs_support() == 1) {
                                category_name_0 = "普通SUV";
                                category_name_1 = "MPV及更大";
                                cartype_0 = carType.getSuv7();
                                cartype_1 = carType.getMpv();
                            }
                        }
                    } else {
                        category_name_0 = "轿车/紧凑SUV";
                        category_name_1 = "普通SUV";
                        category_name_2 = "MPV及更大";
                        cartype_0 = carType.getCar();
                        cartype_1 = carType.getSuv7();
                        cartype_2 = carType.getMpv();
                    }
                } else if (carType.getSuv5().getPrice() == carType.getSuv7().getPrice()) {
                    // car stands alone while suv5 and suv7 match, and the remaining choice depends
                    // on whether mpv also matches and whether car is supported.
                    if (carType.getSuv7().getPrice() == carType.getMpv().getPrice()) {
                        if (carType.getCar().getIs_support() == 1) {
                            category_name_0 = "轿车";
                            category_name_1 = "SUV及更大";
                            cartype_0 = carType.getCar();
                            cartype_1 = carType.getMpv();
                        } else {
                            category_name_0 = "SUV";
                            category_name_1 = "MPV及更大";
                            cartype_0 = carType.getSuv7();
                            cartype_1 = carType.getMpv();
                        }
                    } else {
                        category_name_0 = "轿车";
                        category_name_1 = "SUV";
                        category_name_2 = "MPV及更大";
                        cartype_0 = carType.getCar();
                        cartype_1 = carType.getSuv5();
                        cartype_2 = carType.getMpv();
                    }
                } else if (carType.getSuv7().getPrice() == carType.getMpv().getPrice()) {
                    // Only the two largest types share a price, which gives three lines.
                    category_name_0 = "轿车";
                    category_name_1 = "紧凑SUV";
                    category_name_2 = "普通SUV及更大";
                    cartype_0 = carType.getCar();
                    cartype_1 = carType.getSuv5();
                    cartype_2 = carType.getMpv();
                } else {
                    // All four prices differ, so each type gets its own line.
                    category_name_0 = "轿车";
                    category_name_1 = "紧凑SUV";
                    category_name_2 = "普通SUV";
                    category_name_3 = "MPV及更大";
                    cartype_0 = carType.getCar();
                    cartype_1 = carType.getSuv5();
                    cartype_2 = carType.getSuv7();
                    cartype_3 = carType.getMpv();
                }
                // Collects the business ids of the lines shown, so those services can be removed
                // from the list offered under the more link.
                List<String> bussids = new ArrayList<>();
                boolean isSupport = false;
                String buss = "";
                // A line is shown only when its representative is supported. The use count is the
                // sale price divided by the per-use price, truncated by the int cast, so 200 at 30
                // per use gives 6, and a price of 0 shows as unlimited. Clearing the label on the
                // hidden path keeps it out of the joined type string.
                if (cartype_0 != null && cartype_0.getIs_support() == 1) {
                    isSupport = true;
                    holder.ll_buss_0.setVisibility(View.VISIBLE);
                    String count = "";
                    if (cartype_0.getPrice() == 0) {
                        count = "不限";
                    } else {
                        count = (int) (default_recharge / cartype_0.getPrice()) + "";
                    }
                    buss = category_name_0 + ":" + cartype_0.getPrice() + "元/次," + "可以消费<font color=\"#ff7300\">" + count + "</font>次";
                    holder.tv_buss_0.setText(Html.fromHtml(buss));
                    bussids.add(cartype_0.getShop_business_id());
                } else {
                    holder.ll_buss_0.setVisibility(View.GONE);
                    category_name_0 = "";
                }

                // Same rule for the second group.
                if (cartype_1 != null && cartype_1.getIs_support() == 1) {
                    isSupport = true;
                    holder.ll_buss_1.setVisibility(View.VISIBLE);
                    String count = "";
                    if (cartype_1.getPrice() == 0) {
                        count = "不限";
                    } else {
                        count = (int) (default_recharge / cartype_1.getPrice()) + "";
                    }
                    buss = category_name_1 + ":" + cartype_1.getPrice() + "元/次," + "可以消费<font color=\"#ff7300\">" + count + "</font>次";
                    holder.tv_buss_1.setText(Html.fromHtml(buss));
                    bussids.add(cartype_1.getShop_business_id());
                } else {
                    holder.ll_buss_1.setVisibility(View.GONE);
                    category_name_1 = "";
                }

                // Same rule for the third group, which only the three- and four-line cases assign.
                if (cartype_2 != null && cartype_2.getIs_support() == 1) {
                    isSupport = true;
                    holder.ll_buss_2.setVisibility(View.VISIBLE);
                    String count = "";
                    if (cartype_2.getPrice() == 0) {
                        count = "不限";
                    } else {
                        count = (int) (default_recharge / cartype_2.getPrice()) + "";
                    }
                    buss = category_name_2 + ":" + cartype_2.getPrice() + "元/次," + "可以消费<font color=\"#ff7300\">" + count + "</font>次";
                    holder.tv_buss_2.setText(Html.fromHtml(buss));
                    bussids.add(cartype_2.getShop_business_id());
                } else {
                    holder.ll_buss_2.setVisibility(View.GONE);
                    category_name_2 = "";
                }

                // Same rule for the fourth group, which is assigned only when all four prices
                // differ.
                if (cartype_3 != null && cartype_3.getIs_support() == 1) {
                    isSupport = true;
                    holder.ll_buss_3.setVisibility(View.VISIBLE);
                    String count = "";
                    if (cartype_3.getPrice() == 0) {
                        count = "不限";
                    } else {
                        count = (int) (default_recharge / cartype_3.getPrice()) + "";
                    }
                    buss = category_name_3 + ":" + cartype_3.getPrice() + "元/次," + "可以消费<font color=\"#ff7300\">" + count + "</font>次";
                    holder.tv_buss_3.setText(Html.fromHtml(buss));
                    bussids.add(cartype_3.getShop_business_id());
                } else {
                    holder.ll_buss_3.setVisibility(View.GONE);
                    category_name_3 = "";
                }

                // Removes each service whose id matches a shown line. The i-- undoes the index
                // shift after a removal, so with [A, B, C] and B shown, B is removed and C is
                // still checked at index 1.
                if (businesses != null && !bussids.isEmpty() && !businesses.isEmpty()) {
                    for (int i = 0; i < businesses.size(); i++) {
                        for (int j = 0; j < bussids.size(); j++) {
                            if (businesses.get(i).get_id().equals(bussids.get(j))) {
                                businesses.remove(i);
                                i--;
                                break;
                            }
                        }
                    }
                }
                // When at least one car-type line is shown, every remaining service goes into the
                // dialog behind the more link, and the link is hidden when none remain.
                if (isSupport) {
                    if (businesses.isEmpty()) {
                        holder.ll_buss_other.setVisibility(View.GONE);
                    } else {
                        holder.ll_buss_other.setVisibility(View.VISIBLE);
                        holder.ll_buss_other.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.getMoreBussinessDialog(context, businesses, default_recharge).show();
                            }
                        });
                    }
                    StringBuilder type = new StringBuilder();
                    if (!"".equals(category_name_0)) {
                        type.append(category_name_0 + "/");
                    }
                    if (!"".equals(category_name_1)) {
                        type.append(category_name_1 + "/");
                    }
                    if (!"".equals(category_name_2)) {
                        type.append(category_name_2 + "/");
                    }
                    if (!"".equals(category_name_3)) {
                        type.append(category_name_3 + "/");
                    }
                } else {
                    if (businesses.size() > 2) {//3种以上
                        holder.iv_buss_0.setImageResource(R.drawable.ico_baoyang);
                        holder.iv_buss_1.setImageResource(R.drawable.ico_baoyang);
                        holder.ll_buss_other.setVisibility(View.VISIBLE);
                        holder.ll_buss_0.setVisibility(View.VISIBLE);
                        holder.ll_buss_1.setVisibility(View.VISIBLE);
                        holder.ll_buss_2.setVisibility(View.GONE);
                        holder.ll_buss_3.setVisibility(View.GONE);
                        String count1 = "";
                        if (businesses.get(0).getPrice() == 0) {
                            count1 = "不限";
                        } else {
                            count1 = (int) (default_recharge / businesses.get(0).getPrice()) + "";
                        }
                        String count2 = "";
                        if (businesses.get(1).getPrice() == 0) {
                            count2 = "不限";
                        } else {
                            count2 = (int) (default_recharge / businesses.get(1).getPrice()) + "";
                        }
                        buss = businesses.get(0).getName() + ":" + businesses.get(0).getPrice() + "元/次," + "可以消费<font color=\"#ff7300\">" + count1 + "</font>次";
                        String buss1 = businesses.get(1).getName() + ":" + businesses.get(1).getPrice() + "元/次," + "可以消费<font color=\"#ff7300\">" + count2 + "</font>次";
                        holder.tv_buss_0.setText(Html.fromHtml(buss));
                        holder.tv_buss_1.setText(Html.fromHtml(buss1));
                        holder.ll_buss_other.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.getMoreBussinessDialog(context, businesses.subList(2, businesses.size()), default_recharge).show();
                            }
                        });
                    } else if (businesses.size() == 2) {//2种
                        // Exactly two services fill the first two lines, with no more link.
                        holder.iv_buss_0.setImageResource(R.drawable.ico_baoyang);
                        holder.iv_buss_1.setImageResource(R.drawable.ico_baoyang);
                        holder.ll_buss_other.setVisibility(View.GONE);
                        holder.ll_buss_0.setVisibility(View.VISIBLE);
                        holder.ll_buss_1.setVisibility(View.VISIBLE);
                        holder.ll_buss_2.setVisibility(View.GONE);
                        holder.ll_buss_3.setVisibility(View.GONE);
                        String count1 = "";
                        if (businesses.get(0).getPrice() == 0) {
                            count1 = "不限";
                        } else {
                            count1 = (int) (default_recharge / businesses.get(0).getPrice()) + "";
                        }
                        String count2 = "";
                        if (businesses.get(1).getPrice() == 0) {
                            count2 = "不限";
                        } else {
                            count2 = (int) (default_recharge / businesses.get(1).getPrice()) + "";
                        }
                        buss = businesses.get(0).getName() + ":" + businesses.get(0).getPrice() + "元/次," + "可以消费<font color=\"#ff7300\">" + count1 + "</font>次";
                        String buss1 = businesses.get(1).getName() + ":" + businesses.get(1).getPrice() + "元/次," + "可以消费<font color=\"#ff7300\">" + count2 + "</font>次";
                        holder.tv_buss_0.setText(Html.fromHtml(buss));
                        holder.tv_buss_1.setText(Html.fromHtml(buss1));
                    } else if (businesses.isEmpty()) {
                        // With nothing left to list, the four lines were already hidden by the
                        // car-type checks above, so only the more link needs hiding.
                        holder.ll_buss_other.setVisibility(View.GONE);
                    } else {//1种
                        holder.iv_buss_0.setImageResource(R.drawable.ico_baoyang);
                        holder.ll_buss_other.setVisibility(View.GONE);
                        holder.ll_buss_0.setVisibility(View.VISIBLE);
                        holder.ll_buss_1.setVisibility(View.GONE);
                        holder.ll_buss_2.setVisibility(View.GONE);
                        holder.ll_buss_3.setVisibility(View.GONE);
                        String count = "";
                        if (businesses.get(0).getPrice() == 0) {
                            count = "不限";
                        } else {
                            count = (int) (default_recharge / businesses.get(0).getPrice()) + "";
                        }
                        buss = businesses.get(0).getName() + ":" + businesses.get(0).getPrice() + "元/次," + "可以消费<font color=\"#ff7300\">" + count + "</font>次";
                        holder.tv_buss_0.setText(Html.fromHtml(buss));
                    }
                }
            }
        }
        // Set here for both card kinds, and repeated from the count-card path.
        holder.tv_shop_cardname.setText(shopCard.getName());
        // Maps the unit string to a suffix after the numeric value, so value 3 with "month" shows
        // three months. A unit that matches no case leaves the text from the row's previous card.
        switch (shopCard.getExpires_in_unit().getUnit()) {
            case "year":
                holder.tv_shop_time.setText("有效期：" + shopCard.getExpires_in_unit().getValue() + "年");
                break;
            case "month":
                holder.tv_shop_time.setText("有效期：" + shopCard.getExpires_in_unit().getValue() + "个月");
                break;
            case "season":
                holder.tv_shop_time.setText("有效期：" + shopCard.getExpires_in_unit().getValue() + "个季度");
                break;
            case "day":
                holder.tv_shop_time.setText("有效期：" + shopCard.getExpires_in_unit().getValue() + "天");
                break;
        }

        // The listener is replaced on every bind, so a recycled row always buys its current card.
        // The putExtra overloads used require Shop and ShopCard to be Serializable or Parcelable.
        holder.rl_shop_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RechargeActivity.class);
                intent.putExtra("shop", shop);
                intent.putExtra("shopCard", shopCard);
                context.startActivity(intent);
            }
        });

        holder.tv_shop_pay.setText("购买");

        return convertView;
    }

    class ViewHolder {

        private TextView tv_shop_cardname, tv_shop_time, tv_shop_cardmoney, tv_shop_pay, tv_shop_cardtype;
        private RelativeLayout rl_shop_pay, rl_card_peifu;
        private LinearLayout ll_buss_other;

        private LinearLayout ll_buss_0, ll_buss_1, ll_buss_2, ll_buss_3;
        private ImageView iv_buss_0, iv_buss_1, iv_buss_2, iv_buss_3;
        private TextView tv_buss_0, tv_buss_1, tv_buss_2, tv_buss_3;
    }
}
