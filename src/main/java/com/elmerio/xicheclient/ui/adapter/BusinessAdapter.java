/*
 * Binds a list of Business rows to a list view, each row showing a name and either a per-use price
 * or the card's remaining use count. The UserCard passed in decides which: when its shop card is
 * not rechargeable, every priced row shows the card's remaining quantity; otherwise each row shows
 * its own price. refresh swaps the list and the card together before redrawing, so rows are never
 * drawn with a new list and an old card.
 */
package com.elmerio.xicheclient.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.utils.StringUtils;

import java.util.List;

public class BusinessAdapter extends BaseAdapter {

    private Context context;
    private List<Business> businesses;
    /**
     * Read on every getView and must have a non-null shop card, since getIs_rechargeable is called
     * on it without a check.
     */
    private UserCard userCard;


    public BusinessAdapter(Context context, List<Business> businesses,UserCard userCard){
        this.context = context;
        this.businesses = businesses;
        this.userCard = userCard;
    }

    /**
     * Takes the new references as they are and redraws every visible row.
     */
    public void refresh(List<Business> businesses,UserCard userCard) {
        this.businesses = businesses;
        this.userCard = userCard;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return businesses.size();
    }

    @Override
    public Object getItem(int i) {
        return businesses.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row id is just the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // Views are inflated and looked up only for a fresh row; recycled rows carry their holder
        // in the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.business_item, null);
            viewHolder.tv_business_name = (TextView) view.findViewById(R.id.tv_business_name);
            viewHolder.tv_business_price = (TextView) view.findViewById(R.id.tv_business_price);
            viewHolder.iv_otherbusiness = (ImageView) view.findViewById(R.id.iv_otherbusiness);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Business business = businesses.get(i);
        viewHolder.tv_business_name.setText(business.getName());
        // is_rechargeable 0 is a count card: each row with an id shows the same card-wide
        // remaining count, e.g. balance_quantity 3 gives 剩余3次.
        if(userCard.getShop_card().getIs_rechargeable()==0){
            // A blank id marks an entry with no price: its text is cleared and the extra icon
            // shown. Every branch sets both text and icon visibility because rows are recycled.
            if(StringUtils.isBlank(business.get_id())){
                viewHolder.tv_business_price.setText("");
                viewHolder.iv_otherbusiness.setVisibility(View.VISIBLE);
            }else {
                viewHolder.tv_business_price.setText("剩余"+userCard.getBalance_quantity()+"次");
                viewHolder.iv_otherbusiness.setVisibility(View.GONE);
            }
        }else {
            if(StringUtils.isBlank(business.get_id())){
                viewHolder.tv_business_price.setText("");
                viewHolder.iv_otherbusiness.setVisibility(View.VISIBLE);
            }else {
                // Rechargeable card: the business's own price followed by 元/次 (yuan per use).
                viewHolder.tv_business_price.setText(business.getPrice()+"元/次");
                viewHolder.iv_otherbusiness.setVisibility(View.GONE);
            }
        }
        return view;
    }

    class ViewHolder {
        TextView tv_business_name, tv_business_price;
        ImageView iv_otherbusiness;
    }
}
