/*
 * Lists user cards so the user can pick one. Each row reuses the home card layout and is filled by
 * IncludeViewShowUtil. Its pay control and extra icon are then hidden and its inner areas made
 * unclickable. A tap on the whole row hands that row's UserCard to the callback given at
 * construction, and positions map one to one onto the list.
 */
package com.elmerio.xicheclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.utils.IncludeViewShowUtil;
import com.elmerio.xicheclient.ui.view.TouchRelativeLayout;

import java.util.ArrayList;

public class UserCardSelectAdapter extends BaseAdapter {

    private Context context;
    /**
     * Must not be null, because getCount and getItem read it without a check.
     */
    private ArrayList<UserCard> userCards;
    private OnResultCallBack callBack;

    public UserCardSelectAdapter(Context context, ArrayList<UserCard> userCards, OnResultCallBack callBack)
    {
        this.context=context;
        this.userCards=userCards;
        this.callBack=callBack;
    }

    @Override
    public int getCount() {
        return userCards.size();
    }

    @Override
    public Object getItem(int position) {
        return userCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

       final ViewHolder viewHolder;
        if (convertView==null)
        {
            viewHolder=new ViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.item_home_context,null);
            viewHolder.rl_pay_bycard=(TouchRelativeLayout)convertView.findViewById(R.id.rl_pay_bycard);
            viewHolder.iv_ico_other=(ImageView)convertView.findViewById(R.id.iv_ico_other);
            viewHolder.ll_back=(LinearLayout)convertView.findViewById(R.id.ll_back);
            viewHolder.layout_usercard_bac=convertView.findViewById(R.id.layout_usercard_bac);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // The card is captured on every bind, so a recycled row's listener reports the card it now
        // shows, not one from an earlier position.
        final UserCard userCard=userCards.get(position);
        IncludeViewShowUtil.userCard(context,convertView,userCard);

        // Selection list: hide the pay and extra controls and disable card clicks
        viewHolder.rl_pay_bycard.setVisibility(View.INVISIBLE);
        viewHolder.iv_ico_other.setVisibility(View.GONE);
        // Clickable children would take the touch, so turning clicking off on these areas lets a
        // tap reach the row listener set below.
        viewHolder.ll_back.setClickable(false);
        viewHolder.layout_usercard_bac.setClickable(false);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only onSuccess is used, and the selected card is its argument.
                callBack.onSuccess(userCard);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TouchRelativeLayout rl_pay_bycard;
        ImageView iv_ico_other;
        LinearLayout ll_back;
        View layout_usercard_bac;

    }
}
