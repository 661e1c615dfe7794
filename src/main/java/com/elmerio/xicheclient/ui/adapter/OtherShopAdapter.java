/*
 * Shows rows of another-shop entries whose count comes from the given string list. The row content
 * itself is fixed text and images that do not read the list items. Rows are recycled through a
 * ViewHolder kept in the view tag, and the phone icon only shows a short toast.
 */
package com.elmerio.xicheclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.utils.Utils;

import java.util.List;

/**
 * 查看其他分店
 */

public class OtherShopAdapter extends BaseAdapter {

    private Context context;
    /**
     * Only its size and getItem use it; getView does not read the entries.
     */
    private List<String> list;

    public OtherShopAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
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
        ViewHolder holder = null;
        // A recycled row returns its holder from the tag; a new row is inflated and its four views
        // are looked up once before being tagged.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.other_shop_item, null);
            holder = new ViewHolder();
            holder.tv_other_shop_name = (TextView) convertView.findViewById(R.id.tv_other_shop_name);
            holder.tv_other_shop_address = (TextView) convertView.findViewById(R.id.tv_other_shop_address);
            holder.iv_other_shop_name = (ImageView) convertView.findViewById(R.id.iv_other_shop_name);
            holder.iv_other_shop_phone = (ImageView) convertView.findViewById(R.id.iv_other_shop_phone);
            convertView.setTag(holder);
        }
        //填装数据
        holder.tv_other_shop_name.setText("示例养车店(示例分店)");
        // Every row gets the same shop name, address and distance text regardless of position.
        holder.tv_other_shop_address.setText("示例区示例路1号 5.3km");
        holder.iv_other_shop_name.setImageResource(R.drawable.img_listdefault);
        holder.iv_other_shop_phone.setImageResource(R.drawable.ico_phonegreen);
        // The listener is set again on each bind and only shows a short toast through
        // Utils.showToastshort.
        holder.iv_other_shop_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showToastshort(context, "分店电话");

            }
        });

        return convertView;
    }

    /**
     * Holds the two images and two text views looked up when a row is first inflated.
     */
    class ViewHolder {
        private ImageView iv_other_shop_name;
        private TextView tv_other_shop_name;
        private TextView tv_other_shop_address;
        private ImageView iv_other_shop_phone;
    }
}
