/*
 * Fills a list with one row per entry in list, but every row shows the same fixed name and address
 * text, placeholder image and green phone icon, so only the list's size affects what appears. Rows
 * are recycled through a ViewHolder stored in the view's tag, and tapping the phone icon only
 * shows a toast.
 */
package com.elmerio.xicheclient.adapter;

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

public class OtherShopAdapter extends BaseAdapter {

    private List<String> list;
    private Context context;

    public OtherShopAdapter(Context context, List<String> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Only the number of entries matters; the strings are returned by getItem but never shown.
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
        ViewHolder viewHolder = null;
        // A recycled row reuses the holder from its tag; a new row is inflated and its four views
        // are looked up once.
        if (convertView != null){
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_other_shop, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_other_shop_name = (TextView)convertView.findViewById(R.id.tv_other_shop_name);
            viewHolder.tv_other_shop_address = (TextView)convertView.findViewById(R.id.tv_other_shop_address);
            viewHolder.iv_other_shop_name = (ImageView)convertView.findViewById(R.id.iv_other_shop_name);
            viewHolder.iv_other_shop_phone = (ImageView) convertView.findViewById(R.id.iv_other_shop_phone);
            convertView.setTag(viewHolder);
        }

        // Row content ignores position, so every row is identical.
        viewHolder.tv_other_shop_name.setText("示例洗车行(样板店)");
        viewHolder.tv_other_shop_address.setText("示例区示例路12号 5.3km");
        viewHolder.iv_other_shop_name.setImageResource(R.drawable.img_listdefault);
        viewHolder.iv_other_shop_phone.setImageResource(R.drawable.ico_phonegreen);
        // The listener is set anew on each bind, replacing the recycled row's previous one.
        viewHolder.iv_other_shop_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showToastshort(context,"分店电话");
            }
        });
        return convertView;
    }

    class ViewHolder{
        private TextView tv_other_shop_name;
        private TextView tv_other_shop_address;
        private ImageView iv_other_shop_name;
        private ImageView iv_other_shop_phone;
    }
}
