/*
 * Fills an included card layout with one user card's data and wires its taps to the payment
 * screens. userCard branches on whether the shop card is a count card or a stored-value card. It
 * fills one row per car type from the card's car types and, when none is supported, shows up to
 * two of the card's businesses instead. It then colours the card by the time left until expiry
 * and, while the card is unexpired, sends taps to TransactionActivity or, through inOtherBusiness,
 * to BusinessSelectedActivity or OtherTransactionActivity. The business list is built once per
 * call and shared by the display code and by every click listener created in that call.
 */
package com.elmerio.xicheclient.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.ui.activity.BusinessSelectedActivity;
import com.elmerio.xicheclient.ui.activity.OtherTransactionActivity;
import com.elmerio.xicheclient.ui.activity.TransactionActivity;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.ShopCard;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.inter.OnResultCallBack;

import java.util.ArrayList;

/**
 * 展示个人卡，店铺卡，优惠抵用卡
 */
public class IncludeViewShowUtil {
    /**
     * Every view is looked up by id, so view must come from a layout that contains all of these
     * ids. The shop card and its shop are dereferenced without any check, so userCard must carry
     * both.
     */
    public static void userCard(final Context context, View view,
                                final UserCard userCard) {
        final RelativeLayout layout_usercard_bac = (RelativeLayout) view
                .findViewById(R.id.layout_usercard_bac);
        final TextView tv_home_cardtype = (TextView) view.findViewById(R.id.tv_home_cardtype);
        final LinearLayout ll_home_small = (LinearLayout) view.findViewById(R.id.ll_home_small);
        final LinearLayout ll_home_big = (LinearLayout) view.findViewById(R.id.ll_home_big);
        final TextView tv_home_cardmoney = (TextView) view.findViewById(R.id.tv_home_cardmoney);
        final ImageView iv_car_dont = (ImageView) view.findViewById(R.id.iv_car_dont);
        final TextView tv_carprice = (TextView) view.findViewById(R.id.tv_carprice);
        final ImageView iv_suv_dont = (ImageView) view.findViewById(R.id.iv_suv_dont);
        final TextView tv_suvprice = (TextView) view.findViewById(R.id.tv_suvprice);
        final ImageView iv_bigsuv_dont = (ImageView) view.findViewById(R.id.iv_bigsuv_dont);
        final TextView tv_bigsuvprice = (TextView) view.findViewById(R.id.tv_bigsuvprice);
        final ImageView iv_mvp_dont = (ImageView) view.findViewById(R.id.iv_mvp_dont);
        final TextView tv_mvpprice = (TextView) view.findViewById(R.id.tv_mvpprice);
        final ImageView iv_ico_other = (ImageView) view.findViewById(R.id.iv_ico_other);
        final LinearLayout in_car = (LinearLayout) view.findViewById(R.id.in_car);
        final LinearLayout in_buess = (LinearLayout) view.findViewById(R.id.in_buess);
        final LinearLayout ll_more_busin = (LinearLayout) view.findViewById(R.id.ll_more_busin);
        final TextView tv_home_cardname = (TextView) view.findViewById(R.id.tv_home_cardname);
        final TextView tv_home_smallcard = (TextView) view.findViewById(R.id.tv_home_smallcard);
        final TextView tv_home_bigcard = (TextView) view.findViewById(R.id.tv_home_bigcard);
        final TextView tv_home_time = (TextView) view.findViewById(R.id.tv_home_time);
        final TextView tv_home_cardmerchant = (TextView) view.findViewById(R.id.tv_home_cardmerchant);
        final TextView tv_item_type = (TextView) view.findViewById(R.id.tv_item_type);
        final RelativeLayout rl_pay_bycard = (RelativeLayout) view.findViewById(R.id.rl_pay_bycard);
        final ShopCard shop_card = userCard.getShop_card();
        final LinearLayout ll_back = (LinearLayout) view.findViewById(R.id.ll_back);
        // ll123124 is a collapsible section: it is hidden on every bind below and toggled by taps
        // on ll_back while the card is unexpired.
        final LinearLayout ll123124 = (LinearLayout) view.findViewById(R.id.ll123124);
        // A one-element array rather than a plain boolean, because it is assigned in several
        // places and still has to be captured by the anonymous click listeners. It becomes true as
        // soon as any of the four car types is supported, and it decides between the car-type grid
        // and the business rows.
        final boolean[] issupport = {false};
        // A fresh copy of the shop card's businesses, so the removals made below for stored-value
        // cards never change the shop card's own list. It stays empty when the card has no
        // businesses, and the same instance is captured by every listener created in this call.
        final ArrayList<Business> allBusinesses = new ArrayList<>();
        if (userCard.getShop_card().getBusinesses() != null) {
            allBusinesses.addAll(userCard.getShop_card().getBusinesses());
        }
        // Holds the shop business ids of the supported car types, collected in the order car,
        // suv5, suv7, mpv. Only the stored-value branch reads it, to strip those businesses out of
        // allBusinesses.
        ArrayList<String> bussids = new ArrayList<>();
        final ImageView iv_home_small = (ImageView) view.findViewById(R.id.iv_home_small);
        final ImageView iv_home_big = (ImageView) view.findViewById(R.id.iv_home_big);
        // 根据优惠抵用卡的种类显示
        String ss;
        String cardmoney;
        // An is_rechargeable value of 0 selects the count-card branch; any other value is handled
        // as a stored-value card.
        if (shop_card.getIs_rechargeable() == 0) {
            // 次卡
            Business business = null;
            // get(0) on an empty list throws IndexOutOfBoundsException, which is swallowed here so
            // business simply stays null.
            try {
                business = allBusinesses.get(0);
            } catch (Exception ignored) {
            }
            if (business != null) {
                tv_home_smallcard.setText(business.getName());
            }
            // All four car types follow one pattern. A supported type hides its not-supported
            // icon, records its business id and shows the remaining count, for example 5次 when
            // getBalance_quantity() is 5. A missing or unsupported type shows the icon and 不支持.
            // When getCar_types() is null, none of these rows is touched.
            if (shop_card.getCar_types() != null) {
                if (shop_card.getCar_types().getCar() != null && shop_card.getCar_types().getCar().getIs_support() == 1) {
                    issupport[0] = true;
                    bussids.add(shop_card.getCar_types().getCar().getShop_business_id());
                    iv_car_dont.setVisibility(View.GONE);
                    tv_carprice.setText(userCard.getBalance_quantity() + "次");
                } else {
                    iv_car_dont.setVisibility(View.VISIBLE);
                    tv_carprice.setText("不支持");
                }
                if (shop_card.getCar_types().getSuv5() != null && shop_card.getCar_types().getSuv5().getIs_support() == 1) {
                    issupport[0] = true;
                    bussids.add(shop_card.getCar_types().getSuv5().getShop_business_id());
                    iv_suv_dont.setVisibility(View.GONE);
                    tv_suvprice.setText(userCard.getBalance_quantity() + "次");
                } else {
                    iv_suv_dont.setVisibility(View.VISIBLE);
                    tv_suvprice.setText("不支持");
                }
                if (shop_card.getCar_types().getSuv7() != null && shop_card.getCar_types().getSuv7().getIs_support() == 1) {
                    issupport[0] = true;
                    bussids.add(shop_card.getCar_types().getSuv7().getShop_business_id());
                    iv_bigsuv_dont.setVisibility(View.GONE);
                    tv_bigsuvprice.setText(userCard.getBalance_quantity() + "次");
                } else {
                    iv_bigsuv_dont.setVisibility(View.VISIBLE);
                    tv_bigsuvprice.setText("不支持");
                }
                if (shop_card.getCar_types().getMpv() != null && shop_card.getCar_types().getMpv().getIs_support() == 1) {
                    issupport[0] = true;
                    bussids.add(shop_card.getCar_types().getMpv().getShop_business_id());
                    iv_mvp_dont.setVisibility(View.GONE);
                    tv_mvpprice.setText(userCard.getBalance_quantity() + "次");
                } else {
                    iv_mvp_dont.setVisibility(View.VISIBLE);
                    tv_mvpprice.setText("不支持");
                }
            }
            // 洗车类型判断
            if (issupport[0]) {
                in_buess.setVisibility(View.GONE);
                in_car.setVisibility(View.VISIBLE);
            } else {
                // With no supported car type, the business rows replace the car grid. The first
                // business then shows the remaining count in orange through Html.fromHtml, which
                // overwrites the plain name set earlier.
                in_buess.setVisibility(View.VISIBLE);
                in_car.setVisibility(View.GONE);
                Business business1 = null;
                try {
                    business1 = allBusinesses.get(0);
                } catch (Exception ignored) {
                }
                if (business1 != null) {
                    ll_home_small.setVisibility(View.VISIBLE);
                    String smallcard = business1.getName() + ":可以消费<font color=\"#ff7300\">"
                            + userCard.getBalance_quantity() + "</font>次";
                    tv_home_smallcard.setText(Html.fromHtml(smallcard));
                } else {
                    ll_home_small.setVisibility(View.GONE);
                    tv_home_smallcard.setText("");
                }
                ll_home_big.setVisibility(View.GONE);
            }
            // ss is the guarantee suffix, filled only when is_guaranteed is 1. The expired branch
            // at the end of the method reuses it.
            ss = "";
            if (userCard.getIs_guaranteed() == 1) {
                ss = "(享受关店赔付)";
            }
            // Count cards show the remaining uses, e.g. 卡内剩余次数:5次 followed by the suffix, with
            // both coloured #ff7300 by the font tags.
            cardmoney = "卡内剩余次数:<font color=\"#ff7300\">"
                    + userCard.getBalance_quantity()
                    + "</font>次 <font color=\"#ff7300\">" + ss + "</font>";
            // 次卡更多部分
            ll_more_busin.setVisibility(View.GONE);
            tv_home_cardmoney.setText(Html.fromHtml(cardmoney));
            // This runs after the branch above, so every count card ends with ll_home_small
            // visible and ll_home_big hidden, even when no first business was found and the row
            // text was cleared.
            ll_home_small.setVisibility(View.VISIBLE);
            ll_home_big.setVisibility(View.GONE);
            // The type badge shows 次 on shop_give. An expired card later swaps the drawable to
            // shop_expires but keeps the text.
            tv_home_cardtype.setText("次");
            tv_home_cardtype.setBackgroundResource(R.drawable.shop_give);
        } else {
            // 储值
            tv_home_cardtype.setText("储");
            tv_home_cardtype.setBackgroundResource(R.drawable.shop_compensate);
            // Stored-value rows show each supported type's own getPrice() followed by 元/次 instead
            // of a count. Ids are collected into bussids exactly as in the count-card branch.
            if (shop_card.getCar_types() != null) {
                if (shop_card.getCar_types().getCar() != null && shop_card.getCar_types().getCar().getIs_support() == 1) {
                    issupport[0] = true;
                    bussids.add(shop_card.getCar_types().getCar().getShop_business_id());
                    iv_car_dont.setVisibility(View.GONE);
                    tv_carprice.setText(shop_card.getCar_types().getCar().getPrice() + "元/次");
                } else {
                    iv_car_dont.setVisibility(View.VISIBLE);
                    tv_carprice.setText("不支持");
                }
                if (shop_card.getCar_types().getSuv5() != null && shop_card.getCar_types().getSuv5().getIs_support() == 1) {
                    issupport[0] = true;
                    bussids.add(shop_card.getCar_types().getSuv5().getShop_business_id());
                    iv_suv_dont.setVisibility(View.GONE);
                    tv_suvprice.setText(shop_card.getCar_types().getSuv5().getPrice() + "元/次");
                } else {
                    iv_suv_dont.setVisibility(View.VISIBLE);
                    tv_suvprice.setText("不支持");
                }
                if (shop_card.getCar_types().getSuv7() != null && shop_card.getCar_types().getSuv7().getIs_support() == 1) {
                    issupport[0] = true;
                    bussids.add(shop_card.getCar_types().getSuv7().getShop_business_id());
                    iv_bigsuv_dont.setVisibility(View.GONE);
                    tv_bigsuvprice.setText(shop_card.getCar_types().getSuv7().getPrice() + "元/次");
                } else {
                    iv_bigsuv_dont.setVisibility(View.VISIBLE);
                    tv_bigsuvprice.setText("不支持");
                }
                if (shop_card.getCar_types().getMpv() != null && shop_card.getCar_types().getMpv().getIs_support() == 1) {
                    issupport[0] = true;
                    bussids.add(shop_card.getCar_types().getMpv().getShop_business_id());
                    iv_mvp_dont.setVisibility(View.GONE);
                    tv_mvpprice.setText(shop_card.getCar_types().getMpv().getPrice() + "元/次");
                } else {
                    iv_mvp_dont.setVisibility(View.VISIBLE);
                    tv_mvpprice.setText("不支持");
                }
            }
            // Removes from allBusinesses every business whose _id matches a supported car type's
            // business id, so what remains are businesses outside the car-type grid. After a
            // removal, i is decremented so the element that shifted into slot i is checked as
            // well, and break leaves the inner loop. Example: [A,B,C] with bussids [B] removes B
            // at i=1, steps back to i=0, then checks C at i=1 and leaves [A,C].
            if (allBusinesses != null && !bussids.isEmpty() && !allBusinesses.isEmpty()) {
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
            // 洗车类型判断
            if (issupport[0]) {
                in_buess.setVisibility(View.GONE);
                in_car.setVisibility(View.VISIBLE);
                // While the car grid is visible, no business gets a row, so the more-businesses
                // dialog lists every remaining business together with the card balance.
                if (allBusinesses != null && !allBusinesses.isEmpty()) {
                    ll_more_busin.setVisibility(View.VISIBLE);
                    ll_more_busin.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            DialogUtil.getMoreBussinessDialog(context,
                                    allBusinesses, userCard.getBalance()).show();
                        }
                    });
                } else {
                    ll_more_busin.setVisibility(View.GONE);
                }
            } else {
                in_buess.setVisibility(View.VISIBLE);
                in_car.setVisibility(View.GONE);
                iv_home_small.setImageResource(R.drawable.ico_baoyang);
                iv_home_big.setImageResource(R.drawable.ico_baoyang);
                // Only the first two businesses get rows below. The more entry therefore appears
                // only with more than two businesses, and its dialog receives the rest from index
                // 2, taken as a subList at click time; with exactly two it stays hidden.
                if (allBusinesses != null && allBusinesses.size() > 2) {
                    ll_more_busin.setVisibility(View.VISIBLE);
                    ll_more_busin.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            DialogUtil.getMoreBussinessDialog(context,
                                    allBusinesses.subList(2, allBusinesses.size()), userCard.getBalance()).show();
                        }
                    });
                } else {
                    ll_more_busin.setVisibility(View.GONE);
                }
                Business business1 = null;
                try {
                    business1 = allBusinesses.get(0);
                } catch (Exception ignored) {
                }
                // quantity is how many washes the balance still buys. It is 0 when the balance is
                // 0, and 不限 when the business price is 0, so there is no division by zero.
                // Otherwise it is balance / price cut to an int, e.g. a balance of 100 and a price
                // of 30 give 3.
                if (business1 != null) {
                    ll_home_small.setVisibility(View.VISIBLE);
                    String quantity = "0";
                    if (userCard.getBalance() != 0) {
                        if (business1.getPrice() == 0) {
                            quantity = "不限";
                        } else {
                            quantity = (int) (userCard.getBalance() / business1
                                    .getPrice()) + "";
                        }
                    }
                    tv_home_smallcard.setText(Html.fromHtml(business1.getName()
                            + ":" + business1.getPrice()
                            + "元/次,还可消费<font color=\"#ff7300\">" + quantity
                            + "</font>次"));
                } else {
                    ll_home_small.setVisibility(View.GONE);
                    tv_home_smallcard.setText("");
                }
                // The second row uses the same rules for the business at index 1, and it hides
                // itself when the list has fewer than two entries.
                Business business2 = null;
                try {
                    business2 = allBusinesses.get(1);
                } catch (Exception ignored) {
                }
                if (business2 != null) {
                    ll_home_big.setVisibility(View.VISIBLE);
                    String quantity = "0";
                    if (userCard.getBalance() != 0) {
                        if (business2.getPrice() == 0) {
                            quantity = "不限";
                        } else {
                            quantity = (int) (userCard.getBalance() / business2
                                    .getPrice()) + "";
                        }
                    }
                    tv_home_bigcard.setText(Html.fromHtml(business2.getName()
                            + ":" + business2.getPrice()
                            + "元/次,还可消费<font color=\"#ff7300\">" + quantity
                            + "</font>次"));
                } else {
                    ll_home_big.setVisibility(View.GONE);
                    tv_home_bigcard.setText("");
                }
            }
            ss = "";
            if (userCard.getIs_guaranteed() == 1) {
                ss = "(享受关店赔付)";
            }
            // The balance is rounded to two decimals through StringUtils.getRoundDouble. The
            // unexpired branches below set this same cardmoney text again.
            cardmoney = "卡内余额:<font color=\"#ff7300\">￥"
                    + StringUtils.getRoundDouble(userCard.getBalance(), 2)
                    + " " + ss + "</font>";
            tv_home_cardmoney.setText(Html.fromHtml(cardmoney));
        }
        tv_home_cardmerchant.setText(shop_card.getShop().getName());// 优惠抵用券所属商家
        tv_home_cardname.setText(shop_card.getName());// 优惠抵用券名
        // Every bind starts with the extra section collapsed and the ico_other arrow, which is the
        // state the ll_back toggle checks first.
        ll123124.setVisibility(View.GONE);
        iv_ico_other.setImageResource(R.drawable.ico_other);
        // expires is compared in seconds against the current time divided by 1000. Pay handlers
        // are attached only while that difference is positive, so an expired card gets no pay
        // handlers here.
        if ((userCard.getExpires() - System.currentTimeMillis() / 1000) > 0) {
            // 消费按钮
            layout_usercard_bac.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // A count card always pays with the first business, and does nothing when
                    // allBusinesses is empty.
                    if (shop_card.getIs_rechargeable() == 0) {
                        if (allBusinesses.isEmpty()) {
                            return;
                        }
                        Intent intent_pay = new Intent(context,
                                TransactionActivity.class);
                        intent_pay.putExtra("type", 0);
                        intent_pay.putExtra("business", allBusinesses.get(0));
                        intent_pay.putExtra("user_card", userCard);
                        context.startActivity(intent_pay);
                    } else {
                        // A stored-value card with a supported car type opens a selection dialog
                        // over the car types. A chosen Business opens TransactionActivity with
                        // type 0, and onFailure falls back to inOtherBusiness with the trimmed
                        // allBusinesses. A card without a supported type goes straight to
                        // inOtherBusiness.
                        if (issupport[0]) {
                            DialogUtil.getBussinessSeleteDialog(context, 0,
                                    userCard.getShop_card().getCar_types(),
                                    new OnResultCallBack() {

                                        @Override
                                        public void onSuccess(Object object) {

                                            Intent intent_pay = new Intent(
                                                    context,
                                                    TransactionActivity.class);
                                            intent_pay.putExtra("type", 0);
                                            intent_pay.putExtra("business",
                                                    (Business) object);
                                            intent_pay.putExtra("user_card",
                                                    userCard);
                                            context.startActivity(intent_pay);
                                        }

                                        @Override
                                        public void onFailure(int error_code) {
                                            inOtherBusiness(context, userCard,
                                                    allBusinesses);
                                        }
                                    }).show();
                        } else {
                            inOtherBusiness(context, userCard, allBusinesses);
                        }
                    }
                }
            });
            // This repeats the layout_usercard_bac handler exactly, so a change to the payment
            // flow has to be made in both listeners.
            rl_pay_bycard.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (shop_card.getIs_rechargeable() == 0) {
                        if (allBusinesses.isEmpty()) {
                            return;
                        }
                        Intent intent_pay = new Intent(context,
                                TransactionActivity.class);
                        intent_pay.putExtra("type", 0);
                        intent_pay.putExtra("business", allBusinesses.get(0));
                        intent_pay.putExtra("user_card", userCard);
                        context.startActivity(intent_pay);
                    } else {
                        if (issupport[0]) {
                            DialogUtil.getBussinessSeleteDialog(context, 0,
                                    userCard.getShop_card().getCar_types(),
                                    new OnResultCallBack() {

                                        @Override
                                        public void onSuccess(Object object) {

                                            Intent intent_pay = new Intent(
                                                    context,
                                                    TransactionActivity.class);
                                            intent_pay.putExtra("type", 0);
                                            intent_pay.putExtra("business",
                                                    (Business) object);
                                            intent_pay.putExtra("user_card",
                                                    userCard);
                                            context.startActivity(intent_pay);
                                        }

                                        @Override
                                        public void onFailure(int error_code) {
                                            inOtherBusiness(context, userCard,
                                                    allBusinesses);
                                        }
                                    }).show();
                        } else {
                            inOtherBusiness(context, userCard, allBusinesses);
                        }
                    }
                }
            });
        }
        // 判断卡的状态
        long day = userCard.getExpires() - System.currentTimeMillis() / 1000;
        // day holds seconds, not days: the time left is compared with 86400 seconds times
        // MimiApplication.day. If that setting were 3, more than 259200 seconds left is green, 1
        // to 259200 seconds is yellow, and 0 or less counts as expired.
        if (day > 86400 * MimiApplication.day) {
            // 有效期大于提醒天数
            tv_home_cardmoney.setText(Html.fromHtml(cardmoney));
            // Unexpired cards prefix the date with 有效期至, while the near-expiry branch shows the
            // bare date. The date is formatted from one second before expires, converted to
            // milliseconds for DateUtil.getDay.
            tv_home_time.setText("有效期至"
                    + DateUtil
                    .getDay((userCard.getExpires() - 1) * 1000));
            rl_pay_bycard.setClickable(true);
            iv_ico_other.setVisibility(View.VISIBLE);
            ll_back.setBackgroundResource(R.drawable.home_mycard_green);
            rl_pay_bycard.setBackgroundResource(R.drawable.button_green);
            // Tapping ll_back toggles ll123124 and swaps the arrow between ico_othertop and
            // ico_other. It relies on the collapsed state set earlier in this method.
            ll_back.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (ll123124.getVisibility() == View.GONE) {
                        ll123124.setVisibility(View.VISIBLE);
                        iv_ico_other.setImageResource(R.drawable.ico_othertop);
                    } else {
                        iv_ico_other.setImageResource(R.drawable.ico_other);
                        ll123124.setVisibility(View.GONE);
                    }
                }
            });
        } else if (day > 0 && day <= 86400 * MimiApplication.day) {
            // 有效期大于0但是不超过提醒天数

            tv_home_cardmoney.setText(Html.fromHtml(cardmoney));
            tv_home_time.setText(DateUtil.getDay((userCard.getExpires() - 1) * 1000));
            rl_pay_bycard.setClickable(true);
            iv_ico_other.setVisibility(View.VISIBLE);
            // Identical to the green branch except for the yellow backgrounds, which mark cards
            // that expire within the reminder window.
            ll_back.setBackgroundResource(R.drawable.home_mycard_yellow);
            rl_pay_bycard.setBackgroundResource(R.drawable.button_yellow);
            ll_back.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (ll123124.getVisibility() == View.GONE) {
                        ll123124.setVisibility(View.VISIBLE);
                        iv_ico_other.setImageResource(R.drawable.ico_othertop);
                    } else {
                        iv_ico_other.setImageResource(R.drawable.ico_other);
                        ll123124.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // 有效期过期了
            tv_home_cardtype.setBackgroundResource(R.drawable.shop_expires);
            // Expired cards show the balance cut to a whole number without HTML colouring, even
            // for count cards, followed by the suffix ss computed above.
            tv_home_cardmoney.setText("卡内余额:￥" + (int) (userCard.getBalance()) + ss);
            tv_home_time.setText("已过期");
            iv_ico_other.setVisibility(View.GONE);
            // setClickable(false) and the grey background mark the pay button as disabled for
            // expired cards.
            rl_pay_bycard.setClickable(false);
            ll_back.setBackgroundResource(R.drawable.home_mycard_grey);
            rl_pay_bycard.setBackgroundResource(R.drawable.buttonbig_grey);
            // An empty listener replaces any toggle listener left on ll_back by an earlier bind of
            // the same view, so an expired card no longer expands its extra section.
            ll_back.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                }
            });
        }
    }

    /**
     * Reached only from stored-value cards, where allBusinesses has already lost the businesses
     * tied to supported car types. With no businesses left and other businesses not permitted, it
     * only shows a toast. With none left but permitted, it asks DPUtil.getOtherBusiness for one
     * using the shop's id. Otherwise the user picks from the remaining list in
     * BusinessSelectedActivity.
     */
    private static void inOtherBusiness(final Context context, final UserCard userCard,
                                        final ArrayList<Business> allBusinesses) {
        if (allBusinesses.isEmpty()
                && !userCard.getShop_card().getOptions()
                .is_permit_other_businesses()) {
            Utils.showToastshort(context, "该卡不支持其它业务");
        } else if (allBusinesses.isEmpty()) {
            // A wait dialog covers the request and is dismissed on both success and failure. On
            // failure nothing else happens, so the user stays on the card.
            final Dialog dialog = DialogUtil.getWaitDialog(context, "其它业务获取中");
            dialog.show();
            DPUtil.getOtherBusiness(context, userCard.getShop_card().getShop()
                    .get_id(), new OnResultCallBack() {

                @Override
                public void onSuccess(Object object) {
                    Business business = (Business) object;
                    Intent intent_pay = new Intent(context,
                            OtherTransactionActivity.class);
                    intent_pay.putExtra("business", business);
                    intent_pay.putExtra("user_card", userCard);
                    context.startActivity(intent_pay);
                    dialog.dismiss();
                }

                @Override
                public void onFailure(int error_code) {
                    dialog.dismiss();
                }
            });
        } else {
            Intent intent = new Intent(context,
                    BusinessSelectedActivity.class);
            intent.putExtra("user_card", userCard);
            // putParcelableArrayListExtra only accepts a list of Parcelable items, so Business
            // must implement Parcelable. The activity receives the trimmed list, not the shop
            // card's full one.
            intent.putParcelableArrayListExtra("businesses", allBusinesses);
            context.startActivity(intent);
        }
    }

}
