/*
 * Binds a list of UserCard objects to card rows, using a ViewHolder kept in each row's tag so
 * recycled rows skip the findViewById lookups. Each bind picks one of two layouts from
 * is_rechargeable: 0 shows remaining uses and the single supported business, while any other value
 * shows either an all-businesses label or a business count, plus the balance. It also colours the
 * expiry area by comparing the seconds left with MimiApplication.day. The row container and the
 * choice area both open BusinessSelectedActivity with type 0, the card and the business list
 * gathered during the same bind.
 */
package com.elmerio.xicheclient.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.ui.activity.BusinessSelectedActivity;
import com.elmerio.xicheclient.utils.DateUtil;

import java.util.ArrayList;

/**
 * 其他业务卡
 */
public class OtherBusinesCardAdapter extends BaseAdapter {
    /**
     * Held by reference and swapped whole by refresh; getCount, getItem and getView all read it
     * directly, so it must not be null.
     */
    private ArrayList<UserCard> userCardList;
    /**
     * Used both to inflate rows and to start BusinessSelectedActivity from the click listeners.
     */
    private Context context;

    public OtherBusinesCardAdapter(ArrayList<UserCard> userCardList, Context context) {
        this.userCardList = userCardList;
        this.context = context;
    }

    /**
     * Replaces the list and notifies the view, which makes the list call getView again for every
     * visible row.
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
        // The id is only the position, so it changes whenever the list is refreshed with a
        // different order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        OtherBusinesCardAdapter.ViewHolder holder = null;
        // Only a fresh row is inflated and has its child views looked up; a recycled row gets the
        // same holder back from its tag in the else branch.
        if (convertView == null) {
            holder = new OtherBusinesCardAdapter.ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.otherbusinescard_item, null);
            holder.tv_issupport = (TextView) convertView.findViewById(R.id.tv_issupport);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.tv_shopname = (TextView) convertView.findViewById(R.id.tv_shopname);
            holder.tv_business = (TextView) convertView.findViewById(R.id.tv_business);
            holder.tv_isexpired = (TextView) convertView.findViewById(R.id.tv_isexpired);
            holder.tv_usercardname = (TextView) convertView.findViewById(R.id.tv_usercardname);
            holder.tv_cardtype= (TextView) convertView.findViewById(R.id.tv_cardtype);
            holder.ll_otherbusinescards = (LinearLayout) convertView.findViewById(R.id.ll_otherbusinescards);
            holder.rl_choice = (RelativeLayout) convertView.findViewById(R.id.rl_choice);
            holder.rl_other_bottom= (RelativeLayout) convertView.findViewById(R.id.rl_other_bottom);
            convertView.setTag(holder);
        } else {
            holder = (OtherBusinesCardAdapter.ViewHolder) convertView.getTag();
        }
        // Both locals are final because the anonymous click listeners below capture them; they are
        // rebuilt on every bind, so a recycled row opens its current card.
        final UserCard userCard = userCardList.get(position);
        final ArrayList<Business> businesses= new ArrayList<>();
        holder.tv_usercardname.setText(userCard.getShop_card().getName());
        holder.tv_shopname.setText(userCard.getShop_card().getShop().getName());

        String business;
        // Count card branch: the badge shows 次, the remaining quantity is drawn at size 48, and
        // only the first business is named, so getBusinesses() must hold at least one entry here.
        if (userCard.getShop_card().getIs_rechargeable()==0) {
            holder.tv_cardtype.setText("次");
            holder.tv_cardtype.setBackgroundResource(R.drawable.once_card);
            holder.tv_issupport.setText("剩余");
            holder.tv_count.setTextSize(48);
            holder.tv_count.setText(userCard.getBalance_quantity()+"");
            business = "次,仅支持"+userCard.getShop_card().getBusinesses().get(0).getName();
            businesses.addAll(userCard.getShop_card().getBusinesses());
        } else {
            // Stored-value branch: the business list comes from getOtherBusiness() instead of the
            // shop card, and the count shown below is that list's size.
            businesses.addAll(userCard.getOtherBusiness());
            holder.tv_cardtype.setText("储");
            holder.tv_issupport.setText("支持");
            holder.tv_cardtype.setBackgroundResource(R.drawable.store_value);
            // When other businesses are permitted, the count slot holds the text 本店所有 at size 16.
            // Otherwise it shows a number at size 48, for example 3 for three businesses, followed
            // by 项业务 and the balance.
            if (userCard.getShop_card().getOptions().is_permit_other_businesses()) {
                holder.tv_count.setTextSize(16);
                holder.tv_count.setText("本店所有");
                business = "业务,剩余"+userCard.getBalance()+"元";
            } else {
                holder.tv_count.setTextSize(48);
                holder.tv_count.setText(businesses.size()+"");
                business = "项业务,剩余"+userCard.getBalance()+"元";
            }
        }
        // The summary string goes through Html.fromHtml, so any markup in a business name is
        // rendered rather than shown literally.
        holder.tv_business.setText(Html.fromHtml(business));
        // Expiry is in seconds, so the current time is divided by 1000 first. For example, expires
        // 1,000,000 with now at 999,000,000 ms gives day = 1000, which is then compared with
        // MimiApplication.day.
        long day = userCard.getExpires() - System.currentTimeMillis() / 1000L;
        // More than MimiApplication.day left gives green backgrounds, 1 up to MimiApplication.day
        // gives yellow, and zero or negative falls through to the last branch.
        if (day > MimiApplication.day) {
            // One second is taken off the expiry before it is turned into milliseconds for
            // DateUtil.getDay, so the shown date is that of the last valid second.
            holder.tv_isexpired.setText("有效期至" + DateUtil.getDay((userCard.getExpires() - 1) * 1000L));
            holder.rl_choice.setClickable(true);
            holder.rl_other_bottom.setBackgroundResource(R.drawable.home_mycard_green);
            holder.rl_choice.setBackgroundResource(R.drawable.button_green_2);
        } else if (day > 0 && day <= MimiApplication.day) {
            holder.tv_isexpired.setText("有效期至" + DateUtil.getDay((userCard.getExpires() - 1) * 1000L));
            holder.rl_choice.setClickable(true);
            holder.rl_other_bottom.setBackgroundResource(R.drawable.home_mycard_yellow);
            holder.rl_choice.setBackgroundResource(R.drawable.button_yellow);
        } else {
            holder.tv_isexpired.setText("有效期至" + DateUtil.getDay((userCard.getExpires() - 1) * 1000L));
            // Resource id 0 removes the backgrounds that a recycled row may still carry from an
            // earlier bind.
            holder.rl_other_bottom.setBackgroundResource(0);
            holder.rl_choice.setBackgroundResource(0);
        }
        // Listeners are set again on every bind so that recycled rows send the card for their
        // current position.
        holder.ll_otherbusinescards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BusinessSelectedActivity.class);
                intent.putExtra("type",0);
                intent.putExtra("user_card",userCard);
                intent.putParcelableArrayListExtra("businesses", businesses);
                context.startActivity(intent);
            }
        });
        holder.rl_choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BusinessSelectedActivity.class);
                intent.putExtra("type",0);
                intent.putExtra("user_card",userCard);
                intent.putParcelableArrayListExtra("businesses", businesses);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views; one instance is created per inflated row and stored with
     * setTag.
     */
    class ViewHolder {
        private TextView tv_shopname;
        private TextView tv_business;
        private TextView tv_isexpired;
        private TextView tv_usercardname;
        private TextView tv_count;
        private TextView tv_cardtype;
        private TextView tv_issupport;
        private LinearLayout ll_otherbusinescards;
        private RelativeLayout rl_choice;
        private RelativeLayout rl_other_bottom;
    }
}
