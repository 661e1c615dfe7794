/*
 * Lists businesses, each paired by index with a UserCard from a second list, and lets the user
 * pick at most one of them. The checked state lives in a static position-to-Boolean map that
 * initDate resets and reuseCheckBox changes, after which the adapter redraws from the map. Callers
 * read the result through checkedbusinessUserCardMap and isChecked.
 */
package com.elmerio.xicheclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.utils.Mylogger;
import com.elmerio.xicheclient.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所在店可以使用的卡的详情适配器
 */

public class SelectBusinessAdapter extends BaseAdapter {
    private List<Business> businessList;
    private List<UserCard> userCardList;
    private Context context;
    /**
     * Static, so it is shared by every instance: each constructor call replaces it, and the latest
     * adapter's selection is the one all of them read.
     */
    private static Map<Integer, Boolean> isSelected;

    public SelectBusinessAdapter(List<Business> businessList, List<UserCard> userCardList, Context context) {
        this.businessList = businessList;
        this.userCardList = userCardList;
        this.context = context;
        isSelected= new HashMap<Integer, Boolean>();
        // 初始化数据
        initDate();
    }

    /**
     * Swaps only the business list; neither the selection map nor userCardList is changed.
     */
    public void refresh(List<Business> businessList) {
        this.businessList = businessList;
        notifyDataSetChanged();
    }

    private void initDate() {
        // For three businesses this leaves {0: false, 1: false, 2: false}; keys at or beyond the
        // current size are not removed.
        for (int i = 0; i < businessList.size(); i++) {
            getIsSelected().put(i, false);
        }
    }

    @Override
    public int getCount() {
        return businessList.size();
    }

    @Override
    public Object getItem(int position) {
        return businessList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.select_business_item, null);
            holder.ck_business= (CheckBox) convertView.findViewById(R.id.ck_business);
            holder.tv_businessname= (TextView) convertView.findViewById(R.id.tv_businessname);
            holder.tv_businessprice= (TextView) convertView.findViewById(R.id.tv_businessprice);
            holder.rl_business= (RelativeLayout) convertView.findViewById(R.id.rl_business);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Business business = businessList.get(position);
        // userCardList is read at the same position, so it must have at least as many entries as
        // businessList and be in the same order.
        final UserCard userCard=userCardList.get(position);
        // The map value is unboxed here, so every position shown must have a key, which initDate
        // provides.
        holder.ck_business.setChecked(getIsSelected().get(position));
        holder.tv_businessname.setText(business.getName());
        Mylogger.v("SelectBusinessAdapter","userCardList:"+userCardList.size());
        Mylogger.v("SelectBusinessAdapter","userCard:"+userCard);
        // Count cards show the remaining uses. Other cards show the business price formatted by
        // StringUtils.isInt with argument 2, followed by 元/次.
        if (userCard.getShop_card().getIs_rechargeable()==0) {
            holder.tv_businessprice.setText("剩余"+userCard.getBalance_quantity()+"次");
        } else {
            holder.tv_businessprice.setText(StringUtils.isInt(business.getPrice(), 2)+"元/次");
        }
        // An effectively final copy lets the anonymous listeners reach this row's holder.
        final ViewHolder finalHolder = holder;
        holder.rl_business.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reuseCheckBox(finalHolder, position);
            }
        });
        // A tap on the checkbox flips its own check first, but reuseCheckBox then redraws every
        // row from the map, so the map decides what stays shown.
        holder.ck_business.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reuseCheckBox(finalHolder,position);
            }
        });
        return convertView;
    }
    private class ViewHolder {
        private CheckBox ck_business;
        private TextView tv_businessname;
        private TextView tv_businessprice;
        private RelativeLayout rl_business;
    }

    private static Map<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    private static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        SelectBusinessAdapter.isSelected = isSelected;
    }
    //复用CheckBox
    private void reuseCheckBox(ViewHolder holder,int position) {
        // Clears every row first and then stores the opposite of this row's recorded selection,
        // so at most one row is ever selected.
        if (getIsSelected().get(position)) {
            // Example with three rows and row 1 checked: tapping row 2 gives {F, F, T}, and
            // tapping row 2 again gives all false.
            initDate();
            getIsSelected().put(position, false);
        } else {
            initDate();
            getIsSelected().put(position, true);
        }
        // Redrawing with the same list makes getView push the updated map into every visible
        // checkbox.
        refresh(businessList);
    }
    /**
     * Walks keys 0 to map size - 1 and adds a Business to UserCard pair for each true entry. With
     * single selection this yields zero or one entry, and it relies on Business equals/hashCode as
     * the key.
     */
    public Map<Business, UserCard> checkedbusinessUserCardMap(){//选中的业务集合
        Map<Business, UserCard> businessUserCardMap = new HashMap<>();
        for (int i = 0; i < getIsSelected().size(); i++) {
            if (getIsSelected().get(i)) {
                businessUserCardMap.put(businessList.get(i),userCardList.get(i));
            }
        }
        return businessUserCardMap;
    }
    public boolean isChecked(){
        boolean isChecked =false;
        // True when any row is selected, found by scanning the map's values.
        isChecked = getIsSelected().containsValue(true);
        return isChecked;
    }

}
