/*
 * Turns shop card and coupon data into text, icons and row visibility for a card's item view, and
 * ranks which coupons suit a card. checkCoupon filters coupons by shop and minimum spend against
 * the card's default recharge, then orders them by the money each would save. showCouuponCount
 * merges coupon templates by title and writes a total and a per-title breakdown into two text
 * views. showShopCards fills the card name, expiry (through shwoExpires), price badge and business
 * rows, branching between count cards and stored-value cards. No state is kept between calls, but
 * showShopCards fills in missing car-type entries on the objects it is given.
 */
package com.elmerio.xicheclient.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.Car;
import com.elmerio.xicheclient.bean.CarType;
import com.elmerio.xicheclient.bean.Coupon;
import com.elmerio.xicheclient.bean.CouponTemplate;
import com.elmerio.xicheclient.bean.Shop;
import com.elmerio.xicheclient.bean.ShopCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and no fields, so every call works from its arguments alone.
 */
public final class IncludeShopCardsUtils {


    /**
     * 获取默认的优惠券
     */
    public static ArrayList<Coupon> checkCoupon(Shop shop, ShopCard shopCard, List<Coupon> coupons) {
        // Result list; it stays empty when no coupon fits this shop and amount, and otherwise
        // holds every fitting coupon, best first.
        ArrayList<Coupon> bestCoupon = new ArrayList<>();
        List<Coupon> suitableCouponList = new ArrayList<>();
        // A coupon fits when it applies to every shop (suitable_case 1) or to this shop by id
        // (suitable_case 2), and the card's default recharge reaches its least price; e.g.
        // recharge 500 admits least_price 300 but not 600.
        for (Coupon coupon : coupons) {
            if (coupon.getSuitable_case() == 1 || (coupon.getSuitable_case() == 2 && shop.get_id().equals(coupon.getSuitable_shop().get_id()))) {
                if (shopCard.getDefault_recharge() >= coupon.getLeast_price()) {
                    suitableCouponList.add(coupon);
                }
            }
        }

        if (!suitableCouponList.isEmpty()) {
            // With one fit there is nothing to rank, so it is returned without computing any
            // saving.
            if (suitableCouponList.size() == 1) {
                bestCoupon.add(suitableCouponList.get(0));
            } else {

                // Both savings maps are merged here, keyed by coupon, and only this merged map is
                // sorted below.
                Map<Coupon, Float> map = new HashMap<>();
                HashMap<Coupon, Float> discountSavings = new HashMap<>();
                HashMap<Coupon, Float> valueSavings = new HashMap<>();
                List<Coupon> discountCoupons = new ArrayList<>();
                List<Coupon> valueCoupons = new ArrayList<>();
                // promotion_type 1 is treated as a fixed-value coupon and 2 as a percentage
                // discount; a coupon of any other type goes into neither list, so it is absent
                // from the ranked result when two or more coupons fit.
                for (Coupon coupon : suitableCouponList) {
                    switch (coupon.getPromotion_type()) {
                        case 1:
                            valueCoupons.add(coupon);
                            break;
                        case 2:
                            discountCoupons.add(coupon);
                            break;
                    }
                }

                // With both kinds present, both savings are computed so that fixed values and
                // discounts are ranked against each other on the same money scale.
                if (!discountCoupons.isEmpty() && !valueCoupons.isEmpty()) {
                    Coupon coupon;
                    float temp;

                    for (int i = 0; i < discountCoupons.size(); i++) {
                        coupon = discountCoupons.get(i);
                        // Saving is the recharge minus the discounted price: recharge 200 with
                        // discount 85 gives 200 - 0.85 * 200 = 30.
                        temp = shopCard.getDefault_recharge() - (coupon.getDiscount() / 100.0F) * shopCard.getDefault_recharge();

                        float maxValue = coupon.getMax_value();
                        // A max_value of -1 means the saving is uncapped; any other value caps it,
                        // so the 30 above with a cap of 20 is stored as 20.
                        if (maxValue == -1) {
                            discountSavings.put(coupon, temp);
                        } else {
                            if (temp > maxValue) {
                                discountSavings.put(coupon, maxValue);
                            } else {
                                discountSavings.put(coupon, temp);
                            }
                        }
                    }

                    for (int i = 0; i < valueCoupons.size(); i++) {
                        coupon = valueCoupons.get(i);
                        // A fixed-value coupon saves its face value, with no cap and no comparison
                        // against the recharge amount.
                        valueSavings.put(coupon, coupon.getValue());
                    }
                    map.putAll(valueSavings);
                    map.putAll(discountSavings);
                } else if (!discountCoupons.isEmpty()) {
                    Coupon coupon;
                    float temp;
                    for (int i = 0; i < discountCoupons.size(); i++) {
                        coupon = discountCoupons.get(i);
                        temp = shopCard.getDefault_recharge() - (coupon.getDiscount() / 100.0F) * shopCard.getDefault_recharge();

                        float maxValue = coupon.getMax_value();
                        if (maxValue == -1) {
                            discountSavings.put(coupon, temp);
                        } else {
                            if (temp > maxValue) {
                                discountSavings.put(coupon, maxValue);
                            } else {
                                discountSavings.put(coupon, temp);
                            }
                        }
                    }
                    map.putAll(discountSavings);
                } else {

                    // Only fixed-value coupons remain here; this branch also runs when neither
                    // list has entries, which leaves the map and the result empty.
                    Coupon coupon;
                    for (int i = 0; i < valueCoupons.size(); i++) {
                        coupon = valueCoupons.get(i);
                        valueSavings.put(coupon, coupon.getValue());
                    }
                    map.putAll(valueSavings);
                }

                // Entries are sorted by saving in descending order; Collections.sort is stable, so
                // coupons with equal savings keep the HashMap's iteration order, which is not
                // defined.
                List<Map.Entry<Coupon, Float>> info = new ArrayList<>(map.entrySet());
                Collections.sort(info, new Comparator<Map.Entry<Coupon, Float>>() {
                    public int compare(Map.Entry<Coupon, Float> obj1, Map.Entry<Coupon, Float> obj2) {
                        return obj2.getValue().compareTo(obj1.getValue());
                    }
                });
                // All ranked coupons are returned rather than just the top one, so callers take
                // index 0 as the default choice.
                for (Map.Entry<Coupon, Float> mapping : info) {
                    bestCoupon.add(mapping.getKey());
                }
            }
        }
        return bestCoupon;
    }

    /**
     * Removes, in place, every later entry whose title equals an earlier one, and returns the same
     * list object; for titles A, B, A, C, B the list becomes A, B, C. The inner loop runs from the
     * end so that a removal never shifts an index that still has to be checked.
     */
    private static List<CouponTemplate> removeDuplicate(List<CouponTemplate> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).getTitle().equals(list.get(i).getTitle())) {
                    list.remove(j);
                }
            }
        }
        return list;
    }

    /**
     * 显示优惠券张数
     */
    public static void showCouuponCount(List<CouponTemplate> coupon_templateList, LinearLayout ll_coupon, TextView tv_description_3, TextView tv_shop_coupons) {
        // A null or empty template list hides the whole coupon row, and none of the text views are
        // touched.
        if (coupon_templateList != null && !coupon_templateList.isEmpty()) {
            ll_coupon.setVisibility(View.VISIBLE);
            // Copied first because removeDuplicate edits its argument, while the counts below
            // still need every entry of the caller's list.
            List<CouponTemplate> coupon_templateList1 = new ArrayList<>();
            coupon_templateList1.addAll(coupon_templateList);
            int couponCount = 0;
            // The total counts quantities of all entries, duplicates included.
            for (CouponTemplate couponTemplate : coupon_templateList) {
                couponCount += couponTemplate.getQuantity();
            }

            // Entries are merged by title here, but the per-entry counts below are matched by _id
            // against the full list.
            List<CouponTemplate> couponTemplates = removeDuplicate(coupon_templateList1);
            String coupons = null;
            StringBuilder couponDetailsb = new StringBuilder();

            // The list is non-empty, so at least one entry survives merging and the switch never
            // sees size 0.
            switch (couponTemplates.size()) {
                case 1:
                    // One distinct title shows that title with the total of all quantities, e.g.
                    // quantities 2 and 3 give 5张.
                    coupons = "赠优惠券：<font color=\"#ff7300\">“" + couponTemplates.get(0).getTitle() + "”" + couponCount + "张</font>";
                    break;
                case 2:
                    // Two distinct titles get separate totals, each summing the quantities of
                    // entries that share that title's _id.
                    int num0 = 0, num1 = 0;
                    for (CouponTemplate couponTemplate : coupon_templateList) {
                        if (couponTemplates.get(0).get_id().equals(couponTemplate.get_id())) {
                            num0 += couponTemplate.getQuantity();
                        }
                        if (couponTemplates.get(1).get_id().equals(couponTemplate.get_id())) {
                            num1 += couponTemplate.getQuantity();
                        }
                    }
                    coupons = "赠优惠券：<font color=\"#ff7300\">“" + couponTemplates.get(0).getTitle() + "”" + num0 + "张“+" + couponTemplates.get(1).getTitle() + "”" + num1 + "张</font>";
                    break;
                // Three or more titles name only the first two, followed by 等 and the overall
                // total.
                default:
                    Mylogger.d("couponTemplates", coupon_templateList.size() + "");
                    coupons = "赠优惠券：<font color=\"#ff7300\">“" + couponTemplates.get(0).getTitle() + "”、“" + couponTemplates.get(1).getTitle() + "”等" + couponCount + "张</font>";
                    break;
            }

            // The detail line lists every merged entry as title plus its summed quantity, each
            // followed by 、.
            int i;
            for (CouponTemplate romeCouponTemplate : couponTemplates) {
                i = 0;
                for (CouponTemplate couponTemplate : coupon_templateList) {
                    if (romeCouponTemplate.get_id().equals(couponTemplate.get_id())) {
                        i += couponTemplate.getQuantity();
                    }
                }
                couponDetailsb.append("“" + romeCouponTemplate.getTitle() + "”" + i + "张、");
            }

            if (tv_description_3 != null) {
                // The substring drops the final 、 separator; the builder is never empty here
                // because at least one entry was appended. The view is optional and skipped when
                // null.
                tv_description_3.setText("3.赠送优惠券：" + couponDetailsb.substring(0, couponDetailsb.length() - 1));
            }
            // Parsed as HTML so the font tag colours the coupon text instead of showing as literal
            // markup.
            tv_shop_coupons.setText(Html.fromHtml(coupons));
        } else {
            ll_coupon.setVisibility(View.GONE);
        }
    }

    /**
     * 显示过期时间
     */
    public static void shwoExpires(ShopCard shopCard, TextView tv_shop_time) {
        // Picks the Chinese unit word for the expiry; a unit other than the four listed leaves
        // tv_shop_time unchanged.
        switch (shopCard.getExpires_in_unit().getUnit()) {
            case "year":
                tv_shop_time.setText("有效期：" + shopCard.getExpires_in_unit().getValue() + "年");
                break;
            case "month":
                tv_shop_time.setText("有效期：" + shopCard.getExpires_in_unit().getValue() + "个月");
                break;
            case "season":
                tv_shop_time.setText("有效期：" + shopCard.getExpires_in_unit().getValue() + "个季度");
                break;
            case "day":
                tv_shop_time.setText("有效期：" + shopCard.getExpires_in_unit().getValue() + "天");
                break;
        }
    }

    /**
     * 显示优惠卡
     */
    public static void showShopCards(final Context context, final ShopCard shopCard, TextView tv_shop_cardname, TextView tv_shop_time, TextView tv_description_1, TextView tv_description_2, TextView tv_shop_cardtype, TextView tv_buss_0, TextView tv_buss_1, TextView tv_buss_2, TextView tv_buss_3, TextView tv_shop_cardmoney, LinearLayout ll_buss_1, LinearLayout ll_buss_2, LinearLayout ll_buss_3, LinearLayout ll_buss_other, LinearLayout ll_buss_0, ImageView iv_buss_0, ImageView iv_buss_1, ImageView iv_buss_2, ImageView iv_buss_3) {

        // Fills the card name and expiry before the card kind is tested, so both kinds of card
        // show them.
        tv_shop_cardname.setText(shopCard.getName());

        shwoExpires(shopCard, tv_shop_time);

        tv_shop_cardname.setText(shopCard.getName());

        // Missing car-type data is replaced by new objects here so that the support and price
        // checks below can read each of the four categories without a null test.
        if (shopCard.getCar_types() == null) {
            shopCard.setCar_types(new CarType());
        }

        CarType carType = shopCard.getCar_types();
        if (carType == null) {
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

        if (carType.getCar().getIs_support() != 1) {

        }

        if (carType.getSuv5().getIs_support() != 1) {

        }

        if (carType.getSuv7().getIs_support() != 1) {

        }

        if (carType.getMpv().getIs_support() != 1) {

        }

        // Gift suffix for the price line; it stays empty when the card carries no bonus.
        String add = "";
        // Final so the click listeners created below can capture the recharge amount when they
        // compute counts inside the dialog.
        final float default_recharge = shopCard.getDefault_recharge();
        /*次卡赠送*/
        if (shopCard.getIs_rechargeable() == 0) {
            List<Business> businesses = new ArrayList<>();
            String couponDetail = "";
            tv_shop_cardtype.setText("次");
            tv_shop_cardtype.setBackgroundResource(R.drawable.once_card);

            // Without businesses the first row is hidden and couponDetail stays empty, so the
            // row's text is set to nothing further down.
            if (shopCard.getBusinesses() == null || shopCard.getBusinesses().isEmpty()) {
                ll_buss_0.setVisibility(View.GONE);
            } else {
                StringBuilder type = new StringBuilder();
                businesses.addAll(shopCard.getBusinesses());

                // A count card shows only its first business.
                Business business = businesses.get(0);
                // Builds a slash-separated list of the supported car categories, each label
                // followed by a slash that is cut off when the text is used.
                if (carType.getCar() != null && carType.getCar().getIs_support() == 1) {
                    type.append("轿车");
                    type.append("/");
                }
                if (carType.getSuv5() != null && carType.getSuv5().getIs_support() == 1) {
                    type.append("紧凑SUV");
                    type.append("/");
                }
                if (carType.getSuv7() != null && carType.getSuv7().getIs_support() == 1) {
                    type.append("普通SUV");
                    type.append("/");
                }
                if (carType.getMpv() != null && carType.getMpv().getIs_support() == 1) {
                    type.append("MPV及更大");
                    type.append("/");
                }

                // With at least one supported category the row names them and shows the first
                // business's quantity; otherwise it shows that business's name with its quantity.
                if (type.length() > 0) {
                    couponDetail = "支持车型：" + type.substring(0, type.length() - 1) + "<font color=\"#ff7300\">(" + business.getQuantity() + "次)</font>";
                } else {
                    couponDetail = business.getName() + "：" + business.getName() + "<font color=\"#ff7300\">(" + business.getQuantity() + "次)</font>";
                }

                // The description views are optional and are written only when both of them exist.
                if (tv_description_1 != null && tv_description_2 != null) {

                    // A blank category list gets the maintenance icon and a no-support note;
                    // otherwise the SUV icon and the categories without the trailing slash.
                    if (StringUtils.isBlank(type.toString())) {
                        tv_description_1.setText("1.该卡不支持所有洗车业务");
                        iv_buss_0.setImageResource(R.drawable.ico_baoyang);
                    } else {
                        iv_buss_0.setImageResource(R.drawable.ico_suv);
                        tv_description_1.setText("1.该卡支持车型：" + type.substring(0, type.length() - 1));
                    }
                    tv_description_2.setText("2.该卡为次卡,其它业务不可使用卡内余额");


                }

            }
            // A non-zero bonus quantity appends the number of free uses, e.g. (赠2次), to the price.
            if (shopCard.getDefault_promotion_quantity() != 0) {
                add = "(赠" + shopCard.getDefault_promotion_quantity() + "次)";
            }

            tv_buss_0.setText(Html.fromHtml(couponDetail));
            tv_shop_cardmoney.setText(Html.fromHtml("售价:<font color=\"#ff7300\">￥" + StringUtils.isInt(shopCard.getDefault_recharge(), 2) + add + "</font>"));

            // For a count card only the first row can appear; rows 1 to 3 and the "other" row are
            // always hidden.
            ll_buss_0.setVisibility(shopCard.getBusinesses() == null || shopCard.getBusinesses().isEmpty() ? View.GONE : View.VISIBLE);
            ll_buss_1.setVisibility(View.GONE);
            ll_buss_2.setVisibility(View.GONE);
            ll_buss_3.setVisibility(View.GONE);
            ll_buss_other.setVisibility(View.GONE);

        /*储值卡赠送*/
        } else {
            tv_shop_cardtype.setText("储");
            tv_shop_cardtype.setBackgroundResource(R.drawable.store_value);
            // A non-zero bonus amount appends the gifted money to the price line.
            if (shopCard.getDefault_promotion() != 0) {
                add = "(赠￥" + StringUtils.isInt(shopCard.getDefault_promotion(), 2) + ")";
            }
            Spanned cardmoney = Html.fromHtml("售价:<font color=\"#ff7300\">¥" + StringUtils.isInt(shopCard.getDefault_recharge(), 2) + add + "</font>");
            tv_shop_cardmoney.setText(cardmoney);

            // Only a null business list takes this path; an empty list goes on to the car-type
            // rows below.
            if (shopCard.getBusinesses() == null) {
                tv_buss_0.setText("null");
                tv_buss_1.setText("null");
                tv_buss_2.setText("null");
                tv_buss_3.setText("null");

                ll_buss_0.setVisibility(View.GONE);
                ll_buss_1.setVisibility(View.GONE);
                ll_buss_2.setVisibility(View.GONE);
                ll_buss_3.setVisibility(View.GONE);
                ll_buss_other.setVisibility(View.GONE);
            } else {
                // The four category prices (car, suv5, suv7, mpv) are compared in that order, and
                // neighbouring categories with equal prices share one row. Each branch chooses up
                // to four row labels and one Car per row whose price and support flag drive that
                // row; a null Car means the row is hidden.
                String buss_0;
                String buss_1;
                String buss_2;
                String buss_3;
                Car cartype_0;
                Car cartype_1;
                Car cartype_2;
                Car cartype_3;

                // Example: prices 30, 30, 40, 50 make car equal suv5 while the others differ,
                // giving rows "轿车/紧凑SUV" (car), "普通SUV" (suv7) and "MPV及更大" (mpv).
                if (carType.getCar().getPrice() == carType.getSuv5().getPrice()) {
                    if (carType.getSuv5().getPrice() == carType.getSuv7().getPrice()) {
                        /*4 个相同*/
                        if (carType.getSuv7().getPrice() == carType.getMpv().getPrice()) {
                            buss_0 = "轿车/紧凑SUV";
                            buss_1 = "普通SUV及更大";
                            buss_2 = "";
                            buss_3 = "";
                            cartype_0 = carType.getCar();
                            cartype_1 = carType.getMpv();
                            cartype_2 = null;
                            cartype_3 = null;
                        /*3 个相同*/
                        } else if (carType.getCar().getIs_support() == 1 && carType.getMpv().getIs_support() == 1) {
                            buss_0 = "轿车/SUV";
                            buss_1 = "MPV及更大";
                            buss_2 = "";
                            buss_3 = "";
                            cartype_0 = carType.getCar();
                            cartype_1 = carType.getMpv();
                            cartype_2 = null;
                            cartype_3 = null;
                        } else if (carType.getCar().getIs_support() == 1) {
                            buss_0 = "轿车";
                            buss_1 = "SUV";
                            buss_2 = "";
                            buss_3 = "";
                            cartype_0 = carType.getCar();
                            cartype_1 = carType.getSuv5();
                            cartype_2 = null;
                            cartype_3 = null;
                        } else {
                            buss_0 = "MPV及更大";
                            buss_1 = "";
                            buss_2 = "";
                            buss_3 = "";
                            cartype_0 = carType.getMpv();
                            cartype_1 = null;
                            cartype_2 = null;
                            cartype_3 = null;
                        }
                    } else if (carType.getSuv7().getPrice() == carType.getMpv().getPrice()) {
                        if (carType.getCar().getIs_support() == 1) {
                            if (carType.getSuv7().getIs_support() == 1) {
                                buss_0 = "轿车/紧凑SUV";
                                buss_1 = "普通SUV及更大";
                                buss_2 = "";
                                buss_3 = "";
                                cartype_0 = carType.getCar();
                                cartype_1 = carType.getSuv7();
                                cartype_2 = null;
                                cartype_3 = null;
                            } else {
                                buss_0 = "轿车";
                                buss_1 = "紧凑SUV";
                                buss_2 = "";
                                buss_3 = "";
                                cartype_0 = carType.getCar();
                                cartype_1 = carType.getSuv5();
                                cartype_2 = null;
                                cartype_3 = null;
                            }
                        } else {
                            if (carType.getSuv7().getIs_support() == 1) {
                                buss_0 = "普通SUV";
                                buss_1 = "MPV及更大";
                                buss_2 = "";
                                buss_3 = "";
                                cartype_0 = carType.getSuv7();
                                cartype_1 = carType.getMpv();
                                cartype_2 = null;
                                cartype_3 = null;
                            } else {
                                // Neither car nor suv7 is supported, so all four rows get no Car
                                // and are hidden.
                                buss_0 = "";
                                buss_1 = "";
                                buss_2 = "";
                                buss_3 = "";
                                cartype_0 = null;
                                cartype_1 = null;
                                cartype_2 = null;
                                cartype_3 = null;
                            }
                        }
                    } else {
                        buss_0 = "轿车/紧凑SUV";
                        buss_1 = "普通SUV";
                        buss_2 = "MPV及更大";
                        buss_3 = "";
                        cartype_0 = carType.getCar();
                        cartype_1 = carType.getSuv7();
                        cartype_2 = carType.getMpv();
                        cartype_3 = null;
                    }


                } else {
                    if (carType.getSuv5().getPrice() == carType.getSuv7().getPrice()) {
                        // Everything after car shares one price; e.g. 20, 35, 35, 35 with car
                        // supported gives "轿车" and "SUV及更大", the latter priced from mpv.
                        if (carType.getSuv7().getPrice() == carType.getMpv().getPrice()) {
                            if (carType.getCar().getIs_support() == 1) {
                                buss_0 = "轿车";
                                buss_1 = "SUV及更大";
                                buss_2 = "";
                                buss_3 = "";
                                cartype_0 = carType.getCar();
                                cartype_1 = carType.getMpv();
                                cartype_2 = null;
                                cartype_3 = null;
                            } else {
                                buss_0 = "SUV";
                                buss_1 = "MPV及更大";
                                buss_2 = "";
                                buss_3 = "";
                                cartype_0 = carType.getSuv7();
                                cartype_1 = carType.getMpv();
                                cartype_2 = null;
                                cartype_3 = null;
                            }
                        } else {
                            buss_0 = "轿车";
                            buss_1 = "SUV";
                            buss_2 = "MPV及更大";
                            buss_3 = "";
                            cartype_0 = carType.getCar();
                            cartype_1 = carType.getSuv5();
                            cartype_2 = carType.getMpv();
                            cartype_3 = null;
                        }
                    /*2 个相同*/
                    } else if (carType.getSuv7().getPrice() == carType.getMpv().getPrice()) {
                        buss_0 = "轿车";
                        buss_1 = "紧凑SUV";
                        buss_2 = "普通SUV及更大";
                        buss_3 = "";
                        cartype_0 = carType.getCar();
                        cartype_1 = carType.getSuv5();
                        cartype_2 = carType.getMpv();
                        cartype_3 = null;
                    } else {
                        buss_0 = "轿车";
                        buss_1 = "紧凑SUV";
                        buss_2 = "普通SUV";
                        buss_3 = "MPV及更大";
                        cartype_0 = carType.getCar();
                        cartype_1 = carType.getSuv5();
                        cartype_2 = carType.getSuv7();
                        cartype_3 = carType.getMpv();
                    }

                }


                // type gathers the labels of the rows actually shown; allBusinesses is a copy, so
                // the removals below leave the card's own list unchanged.
                final StringBuilder type = new StringBuilder();
                final List<Business> allBusinesses = new ArrayList<>();
                if (shopCard.getBusinesses() != null) {
                    allBusinesses.addAll(shopCard.getBusinesses());
                }
                List<String> bussids = new ArrayList<>();

                String couponDetail1;
                boolean isSupport = false, isSupport0 = false, isSupport1 = false, isSupport2 = false, isSupport3 = false;

                // A row appears only when its Car exists and is supported. The count is the
                // recharge divided by the per-use price, truncated, e.g. 500 / 30 gives 16; a
                // price of 0 shows 不限 instead of dividing.
                if (cartype_0 != null && cartype_0.getIs_support() == 1) {
                    isSupport = true;
                    isSupport0 = true;
                    ll_buss_0.setVisibility(View.VISIBLE);

                    String number;
                    if (cartype_0.getPrice() == 0) {
                        number = "不限";
                    } else {
                        number = (int) (default_recharge / cartype_0.getPrice()) + "";
                    }
                    couponDetail1 = buss_0 + ":" + StringUtils.isInt(cartype_0.getPrice(), 2) + "元/次,可以消费<font color=\"#ff7300\">" + number + "</font>次";
                    tv_buss_0.setText(Html.fromHtml(couponDetail1));

                    type.append(buss_0 + "/");
                } else {
                    ll_buss_0.setVisibility(View.GONE);
                }

                // The second row follows the same rule and count formula as the first.
                if (cartype_1 != null && cartype_1.getIs_support() == 1) {
                    isSupport = true;
                    isSupport1 = true;
                    ll_buss_1.setVisibility(View.VISIBLE);
                    String number;
                    if (cartype_1.getPrice() == 0) {
                        number = "不限";
                    } else {
                        number = (int) (default_recharge / cartype_1.getPrice()) + "";
                    }
                    couponDetail1 = buss_1 + ":" + StringUtils.isInt(cartype_1.getPrice(), 2) + "元/次,可以消费<font color=\"#ff7300\">" + number + "</font>次";
                    tv_buss_1.setText(Html.fromHtml(couponDetail1));

                    type.append(buss_1 + "/");
                } else {
                    ll_buss_1.setVisibility(View.GONE);
                }

                // The third row follows the same rule and count formula.
                if (cartype_2 != null && cartype_2.getIs_support() == 1) {
                    isSupport = true;
                    isSupport2 = true;

                    ll_buss_2.setVisibility(View.VISIBLE);
                    String number;
                    if (cartype_2.getPrice() == 0) {
                        number = "不限";
                    } else {
                        number = (int) (default_recharge / cartype_2.getPrice()) + "";
                    }
                    couponDetail1 = buss_2 + ":" + StringUtils.isInt(cartype_2.getPrice(), 2) + "元/次,可以消费<font color=\"#ff7300\">" + number + "</font>次";
                    tv_buss_2.setText(Html.fromHtml(couponDetail1));

                    type.append(buss_2 + "/");
                } else {
                    ll_buss_2.setVisibility(View.GONE);
                }

                // The fourth row follows the same rule and count formula.
                if (cartype_3 != null && cartype_3.getIs_support() == 1) {
                    isSupport = true;
                    isSupport3 = true;

                    ll_buss_3.setVisibility(View.VISIBLE);

                    String number;
                    if (cartype_3.getPrice() == 0) {
                        number = "不限";
                    } else {
                        number = (int) (default_recharge / cartype_3.getPrice()) + "";
                    }
                    couponDetail1 = buss_3 + ":" + StringUtils.isInt(cartype_3.getPrice(), 2) + "元/次,可以消费<font color=\"#ff7300\">" + number + "</font>次";
                    tv_buss_3.setText(Html.fromHtml(couponDetail1));

                    type.append(buss_3 + "/");
                } else {
                    ll_buss_3.setVisibility(View.GONE);
                }

                // Business ids are collected for every supported category, not just for the
                // representative of each price group, so all of them are removed from the
                // remaining list.
                if (carType.getCar().getIs_support() == 1) {
                    bussids.add(carType.getCar().getShop_business_id());
                }

                if (carType.getSuv5().getIs_support() == 1) {
                    bussids.add(carType.getSuv5().getShop_business_id());
                }

                if (carType.getSuv7().getIs_support() == 1) {
                    bussids.add(carType.getSuv7().getShop_business_id());
                }

                if (carType.getMpv().getIs_support() == 1) {
                    bussids.add(carType.getMpv().getShop_business_id());
                }

                // Removes businesses already covered by a car-type row, leaving the rest for the
                // "other" entry. After a removal i is stepped back so the element that moved into
                // slot i is checked too; e.g. [w1, x, w2] with ids {w1, w2} leaves [x].
                if (!bussids.isEmpty() && !allBusinesses.isEmpty()) {
                    for (int i = 0; i < allBusinesses.size(); i++) {
                        for (int j = 0; j < bussids.size(); j++) {
                            if (allBusinesses.get(i).get_id().equals(bussids.get(j))) {
                                allBusinesses.remove(i);
                                i--;
                                break;
                            }
                        }

                    }

                }

                // isSupport is set when at least one car-type row was shown; otherwise the
                // remaining businesses fill the rows instead.
                if (isSupport) {
                    // Each icon appears only beside a row that was shown.
                    if (isSupport0) {
                        iv_buss_0.setVisibility(View.VISIBLE);
                        iv_buss_0.setImageResource(R.drawable.ico_jiaoche);
                    } else {
                        iv_buss_0.setVisibility(View.GONE);
                    }

                    if (isSupport1) {
                        iv_buss_1.setVisibility(View.VISIBLE);
                        iv_buss_1.setImageResource(R.drawable.ico_suv);
                    } else {
                        iv_buss_1.setVisibility(View.GONE);
                    }

                    if (isSupport2) {
                        iv_buss_2.setVisibility(View.VISIBLE);
                        iv_buss_2.setImageResource(R.drawable.ico_suv);
                    } else {
                        iv_buss_2.setVisibility(View.GONE);
                    }

                    if (isSupport3) {
                        iv_buss_3.setVisibility(View.VISIBLE);
                        iv_buss_3.setImageResource(R.drawable.ico_mvp);
                    } else {
                        iv_buss_3.setVisibility(View.GONE);
                    }

                    // Remaining businesses are reachable through the "other" row, whose dialog
                    // lists all of them with counts based on the same recharge amount.
                    if (allBusinesses.isEmpty()) {
                        ll_buss_other.setVisibility(View.GONE);
                    } else {
                        ll_buss_other.setVisibility(View.VISIBLE);
                        ll_buss_other.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.getMoreBussinessDialog(context, allBusinesses, default_recharge).show();
                            }
                        });
                        ll_buss_other.setVisibility(View.VISIBLE);
                    }

                    if (tv_description_1 != null && tv_description_2 != null) {


                        if (StringUtils.isBlank(type.toString())) {
                            if (tv_description_1 != null) {
                                tv_description_1.setText("1.该卡不支持所有车型");
                            }
                            Utils.showToastshort(context, type.toString());
                        } else {
                            if (tv_description_1 != null) {
                                // The substring drops the trailing slash left by the last appended
                                // label.
                                tv_description_1.setText("1.该卡支持车型:" + type.substring(0, type.length() - 1));
                            }
                        }

                        // The option flag chooses whether description 2 says the balance can or
                        // cannot pay for other businesses.
                        if (shopCard.getOptions().is_permit_other_businesses()) {
                            tv_description_2.setText("2.该卡为储值卡,其它业务也可使用卡内余额");
                        } else {
                            tv_description_2.setText("2.该卡为储值卡,其它业务不可使用卡内余额");
                        }
                    }

                } else {
                    // No car-type row was shown, so description 1 states that the card does not
                    // cover the wash business.
                    if (tv_description_1 != null && tv_description_2 != null) {
                        tv_description_1.setText("1.该卡不支持所有洗车业务");
                        if (shopCard.getOptions().is_permit_other_businesses()) {
                            tv_description_2.setText("2.该卡为储值卡,其它业务也可使用卡内余额");
                        } else {
                            tv_description_2.setText("2.该卡为储值卡,其它业务不可使用卡内余额");
                        }
                    }

                    // More than two remaining businesses: the first two fill rows 0 and 1, and the
                    // "other" row opens a dialog that starts from the third.
                    if (allBusinesses.size() > 2) {
                        iv_buss_0.setImageResource(R.drawable.ico_baoyang);
                        iv_buss_1.setImageResource(R.drawable.ico_baoyang);
                        iv_buss_0.setVisibility(View.VISIBLE);
                        iv_buss_1.setVisibility(View.VISIBLE);
                        iv_buss_2.setVisibility(View.GONE);
                        iv_buss_3.setVisibility(View.GONE);
                        ll_buss_other.setVisibility(View.VISIBLE);

                        ll_buss_0.setVisibility(View.VISIBLE);
                        ll_buss_1.setVisibility(View.VISIBLE);
                        ll_buss_2.setVisibility(View.GONE);
                        ll_buss_3.setVisibility(View.GONE);
                        String number;
                        // Same count rule as the car-type rows: truncated recharge divided by
                        // price, or 不限 when the price is 0.
                        if (allBusinesses.get(0).getPrice() == 0) {
                            number = "不限";
                        } else {
                            number = (int) (default_recharge / allBusinesses.get(0).getPrice()) + "";
                        }

                        String number1;
                        if (allBusinesses.get(1).getPrice() == 0) {
                            number1 = "不限";
                        } else {
                            number1 = (int) (default_recharge / allBusinesses.get(1).getPrice()) + "";
                        }

                        couponDetail1 = allBusinesses.get(0).getName() + ":" + StringUtils.isInt(allBusinesses.get(0).getPrice(), 2) + "元/次,可以消费<font color=\"#ff7300\">" + number + "</font>次";
                        String couponDetail2 = allBusinesses.get(1).getName() + ":" + StringUtils.isInt(allBusinesses.get(1).getPrice(), 2) + "元/次,可以消费<font color=\"#ff7300\">" + number1 + "</font>次";
                        tv_buss_0.setText(Html.fromHtml(couponDetail1));
                        tv_buss_1.setText(Html.fromHtml(couponDetail2));
                        ll_buss_other.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // subList(2, size) is a view over allBusinesses, so the dialog
                                // sees exactly the businesses not already shown in rows 0 and 1.
                                DialogUtil.getMoreBussinessDialog(context, allBusinesses.subList(2, allBusinesses.size()), default_recharge).show();
                            }
                        });

                    } else if (allBusinesses.size() == 2) {
                        iv_buss_0.setImageResource(R.drawable.ico_baoyang);
                        iv_buss_1.setImageResource(R.drawable.ico_baoyang);
                        iv_buss_0.setVisibility(View.VISIBLE);
                        iv_buss_1.setVisibility(View.VISIBLE);
                        iv_buss_2.setVisibility(View.GONE);
                        iv_buss_3.setVisibility(View.GONE);
                        ll_buss_other.setVisibility(View.GONE);
                        ll_buss_0.setVisibility(View.VISIBLE);
                        ll_buss_1.setVisibility(View.VISIBLE);
                        ll_buss_2.setVisibility(View.GONE);
                        ll_buss_3.setVisibility(View.GONE);
                        String number;
                        if (allBusinesses.get(0).getPrice() == 0) {
                            number = "不限";
                        } else {
                            number = (int) (default_recharge / allBusinesses.get(0).getPrice()) + "";
                        }

                        String number1;
                        if (allBusinesses.get(1).getPrice() == 0) {
                            number1 = "不限";
                        } else {
                            number1 = (int) (default_recharge / allBusinesses.get(1).getPrice()) + "";
                        }

                        couponDetail1 = allBusinesses.get(0).getName() + ":" + StringUtils.isInt(allBusinesses.get(0).getPrice(), 2) + "元/次,可以消费<font color=\"#ff7300\">" + number + "</font>次";
                        String couponDetail2 = allBusinesses.get(1).getName() + ":" + StringUtils.isInt(allBusinesses.get(1).getPrice(), 2) + "元/次,可以消费<font color=\"#ff7300\">" + number1 + "</font>次";


                        tv_buss_0.setText(Html.fromHtml(couponDetail1));
                        tv_buss_1.setText(Html.fromHtml(couponDetail2));


                    } else if (allBusinesses.size() == 1) {
                        iv_buss_0.setImageResource(R.drawable.ico_baoyang);
                        iv_buss_0.setVisibility(View.VISIBLE);
                        iv_buss_1.setVisibility(View.GONE);
                        iv_buss_2.setVisibility(View.GONE);
                        iv_buss_3.setVisibility(View.GONE);
                        ll_buss_other.setVisibility(View.GONE);
                        ll_buss_0.setVisibility(View.VISIBLE);
                        ll_buss_1.setVisibility(View.GONE);
                        ll_buss_2.setVisibility(View.GONE);
                        ll_buss_3.setVisibility(View.GONE);
                        String number;
                        if (allBusinesses.get(0).getPrice() == 0) {
                            number = "不限";
                        } else {
                            number = (int) (default_recharge / allBusinesses.get(0).getPrice()) + "";
                        }

                        couponDetail1 = allBusinesses.get(0).getName() + ":" + StringUtils.isInt(allBusinesses.get(0).getPrice(), 2) + "元/次,可以消费<font color=\"#ff7300\">" + number + "</font>次";
                        tv_buss_0.setText(Html.fromHtml(couponDetail1));


                    } else {
                        // No car-type row and no remaining business: every row and icon is hidden.
                        ll_buss_other.setVisibility(View.GONE);

                        iv_buss_0.setVisibility(View.GONE);
                        iv_buss_1.setVisibility(View.GONE);
                        iv_buss_2.setVisibility(View.GONE);
                        iv_buss_3.setVisibility(View.GONE);

                        ll_buss_0.setVisibility(View.GONE);
                        ll_buss_1.setVisibility(View.GONE);
                        ll_buss_2.setVisibility(View.GONE);
                        ll_buss_3.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
