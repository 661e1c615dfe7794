/*
 * Lists the user's wash cards, showing each card's name, shop, balance and expiry, with colours
 * that depend on how long the card has left. The car type chosen earlier is read from saved
 * preferences and picks the card's price and service for that type; count-only cards use the
 * card's first service instead. Tapping the card body or its choice button opens
 * TransactionActivity with that service and the card. Each bind builds a fresh Business, so a
 * row's click always carries the data of the card currently bound to it.
 */
package com.elmerio.xicheclient.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.Car;
import com.elmerio.xicheclient.bean.CarType;
import com.elmerio.xicheclient.bean.ShopCard;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.ui.activity.TransactionActivity;
import com.elmerio.xicheclient.utils.DateUtil;
import com.elmerio.xicheclient.utils.Sputil;
import com.elmerio.xicheclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CarWashAdapter extends BaseAdapter {
    private List<UserCard> userCardList;
    private Context context;

    public CarWashAdapter(List<UserCard> userCardList, Context context) {
        this.userCardList = userCardList;
        this.context = context;
    }

    /**
     * Takes the new list reference and redraws every visible row.
     */
    public void refresh(ArrayList<UserCard> userCardList) {
        this.userCardList = userCardList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return userCardList.size();
    }

    @Override
    public Object getItem(int position) {
        return userCardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.carwashcard_item, null);
            holder.tv_cardtype = (TextView) convertView.findViewById(R.id.tv_cardtype);
            holder.tv_usercardname = (TextView) convertView.findViewById(R.id.tv_usercardname);
            holder.tv_count = (EditText) convertView.findViewById(R.id.tv_count);
            holder.tv_yuan = (TextView) convertView.findViewById(R.id.tv_yuan);
            holder.tv_balance = (TextView) convertView.findViewById(R.id.tv_balance);
            holder.tv_shopname = (TextView) convertView.findViewById(R.id.tv_shopname);
            holder.tv_isexpired = (TextView) convertView.findViewById(R.id.tv_isexpired);
            holder.iv_carwashtype = (ImageView) convertView.findViewById(R.id.iv_carwashtype);
            holder.ll_carwashcards = (LinearLayout) convertView.findViewById(R.id.ll_carwashcards);
            holder.rl_choice = (RelativeLayout) convertView.findViewById(R.id.rl_choice);
            holder.rl_other_bottom = (RelativeLayout) convertView.findViewById(R.id.rl_other_bottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every card needs a shop card with a shop and car types, and the entry for the saved car
        // type must be non-null, since these are dereferenced without checks.
        final UserCard userCard = userCardList.get(position);
        Car car;
        Car suv5;
        Car suv7;
        Car mpv;
        CarType car_types;
        // Stays empty, with no id, name or price, when the saved car type is missing or matches
        // none of the four labels.
        Business business = new Business();

        holder.tv_usercardname.setText(userCard.getShop_card().getName());
        holder.tv_shopname.setText(userCard.getShop_card().getShop().getName());


        double cartypeprice = 0;                                   //所选车型的单价
        ShopCard shop_card = userCard.getShop_card();
        // Saved car-type label; a null or unknown value leaves the unit price at 0 and sets no
        // card background here.
        String cartype = Sputil.getString(context, "cartype");

        car_types = shop_card.getCar_types();
        car = car_types.getCar();
        suv5 = car_types.getSuv5();
        suv7 = car_types.getSuv7();
        mpv = car_types.getMpv();
        // Each of the four labels maps to one CarType entry, copying that entry's service id, name
        // and price into business and choosing its own card background.
        if (cartype != null) {
            if ("轿车".equals(cartype)) {
                cartypeprice = car.getPrice();
                business.set_id(car.getShop_business_id());
                business.setName(car.getShop_business_name());
                business.setPrice(car.getPrice());
                holder.iv_carwashtype.setImageResource(R.drawable.cardbg_saloon);
            } else if ("紧凑SUV".equals(cartype)) {
                cartypeprice = suv5.getPrice();
                business.set_id(suv5.getShop_business_id());
                business.setName(suv5.getShop_business_name());
                business.setPrice(suv5.getPrice());
                holder.iv_carwashtype.setImageResource(R.drawable.cardbg_suv5);
            } else if ("普通SUV".equals(cartype)) {
                cartypeprice = suv7.getPrice();
                business.set_id(suv7.getShop_business_id());
                business.setName(suv7.getShop_business_name());
                business.setPrice(suv7.getPrice());
                holder.iv_carwashtype.setImageResource(R.drawable.cardbg_suv7);
            } else if ("MPV及更大".equals(cartype)) {
                cartypeprice = mpv.getPrice();
                business.set_id(mpv.getShop_business_id());
                business.setName(mpv.getShop_business_name());
                business.setPrice(mpv.getPrice());
                holder.iv_carwashtype.setImageResource(R.drawable.cardbg_mpv);
            }
        }


        String htmlstring;


        // Count card: the total is the first service's quantity plus the card's default promotion
        // quantity, e.g. 10 + 2 gives 次,共12次 beside the remaining balance_quantity. The card needs
        // at least one business or get(0) throws, and that first service replaces the one picked
        // by car type.
        if(userCard.getShop_card().getIs_rechargeable()==0){                     //is_rechargeable    0：不可充值，只支持次卡
            List<Business> businessList = new ArrayList<>();
            businessList.addAll(shop_card.getBusinesses());

            Business busines = businessList.get(0);
            int count = busines.getQuantity() + shop_card.getDefault_promotion_quantity();

            holder.tv_cardtype.setText("次");
            holder.tv_cardtype.setBackgroundResource(R.drawable.once_card);
            holder.tv_yuan.setText("剩余");
            holder.tv_count.setTextSize(48);
            holder.tv_count.setText("" + userCard.getBalance_quantity());
            htmlstring = "次,共" + count + "次";
            business = busines;
        } else{
            holder.tv_cardtype.setText("储");
            holder.tv_yuan.setText("¥");
            holder.tv_cardtype.setBackgroundResource(R.drawable.store_value);
            holder.tv_count.setTextSize(48);
            holder.tv_count.setText(StringUtils.isInt(cartypeprice, 2));
            htmlstring = "元/次，剩余" + StringUtils.isInt(userCard.getBalance(), 2) + "元";
        }

        // The text goes through Html.fromHtml before display, so any markup in it is rendered
        // rather than shown literally.
        CharSequence prices = Html.fromHtml(htmlstring);

        holder.tv_balance.setText(prices);

        // expires is in seconds, so current milliseconds are divided by 1000 first; left is the
        // number of seconds remaining.
        long left = userCard.getExpires() - (System.currentTimeMillis() / 1000);
        // More than MimiApplication.day left gives green styling; the last day gives yellow. left
        // <= 0 shows the expiry date and clears the green or yellow styling.
        if (left > MimiApplication.day) {
            // The value passed is one second before expiry, converted to milliseconds, so the date
            // reported is that of the card's last valid second.
            holder.tv_isexpired.setText("有效期至" + DateUtil.getDay((userCard.getExpires() - 1) * 1000));//结束时间
            holder.rl_choice.setClickable(true);
            holder.rl_other_bottom.setBackgroundResource(R.drawable.home_mycard_green);
            holder.rl_choice.setBackgroundResource(R.drawable.button_green_2);
        } else if (left > 0 && left <= MimiApplication.day) {
            holder.tv_isexpired.setText("有效期至" + DateUtil.getDay((userCard.getExpires() - 1) * 1000));//结束时间
            holder.rl_choice.setClickable(true);
            holder.rl_other_bottom.setBackgroundResource(R.drawable.home_mycard_yellow);
            holder.rl_choice.setBackgroundResource(R.drawable.button_yellow);
        } else {
            holder.tv_isexpired.setText("有效期至" + DateUtil.getDay((userCard.getExpires() - 1) * 1000));//结束时间
            holder.rl_other_bottom.setBackgroundResource(0);
            holder.rl_choice.setBackgroundResource(0);
        }

        // Copied to a final local so both anonymous listeners can capture it; both lead to the
        // same startTransaction call.
        final Business finalBusiness = business;
        holder.ll_carwashcards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTransaction(finalBusiness, userCard);
            }
        });

        holder.rl_choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTransaction(finalBusiness, userCard);
            }
        });

        return convertView;
    }

    /**
     * Sends isCarType true, the chosen Business and the UserCard under user_card; both types must
     * be Serializable or Parcelable for these putExtra calls to compile.
     */
    private void startTransaction(Business finalBusiness, UserCard userCard) {
        Intent intent = new Intent(context, TransactionActivity.class);
        intent.putExtra("isCarType", true);
        intent.putExtra("business", finalBusiness);
        intent.putExtra("user_card", userCard);
        context.startActivity(intent);
    }

    class ViewHolder {
        private TextView tv_cardtype, tv_usercardname, tv_yuan, tv_balance, tv_isexpired, tv_shopname;
        private ImageView iv_carwashtype;
        private RelativeLayout rl_choice, rl_other_bottom;
        private EditText tv_count;
        private LinearLayout ll_carwashcards;
    }
}
