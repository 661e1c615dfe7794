/*
 * Shows car-type choices as square tiles, each with a picture, a label and thin divider lines.
 * Labels come from a string list, while pictures come from two fixed drawable arrays indexed by
 * position, so positions 0 to 3 must line up with the order of both arrays. The optional Car list
 * marks which types are supported: unsupported ones get grey text and the alternate picture, and
 * with no Car list every tile looks supported. Divider visibility is chosen by position alone.
 */
package com.elmerio.xicheclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.Car;
import com.elmerio.xicheclient.utils.Utils;

import java.util.List;

public class CarTypeAdapter extends BaseAdapter {

    private List<String> list;
    private Context context;
    /**
     * Normal pictures, one per position; the label list must have at most four entries or
     * imgs[position] throws.
     */
    private int[] imgs = {R.drawable.jiaoche_big, R.drawable.suv5_big, R.drawable.suv7_big, R.drawable.mpv_big};
    /**
     * Pictures for unsupported types, in the same order as imgs.
     */
    private int[] imgsIs_support = {R.drawable.jiaoche_big_u, R.drawable.suv5_big_u, R.drawable.suv7_big_u, R.drawable.mpv_big_u};
    /**
     * Null when built with the first constructor; when set it is read at the same position as
     * list, so it must be at least as long.
     */
    private List<Car> carList;

    public CarTypeAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public CarTypeAdapter(List<String> list,List<Car> carList, Context context) {
        this.list = list;
        this.context = context;
        this.carList = carList;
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.carype_item, null);
            holder.rl_buss = (RelativeLayout) convertView.findViewById(R.id.rl_buss);
            holder.iv_cartype = (ImageView) convertView.findViewById(R.id.iv_cartype);
            holder.tv_cartype = (TextView) convertView.findViewById(R.id.tv_cartype);
            holder.view_top = convertView.findViewById(R.id.view_top);
            holder.view_bottom = convertView.findViewById(R.id.view_bottom);
            holder.view_left = convertView.findViewById(R.id.view_left);
            holder.view_right = convertView.findViewById(R.id.view_right);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Tile side is two fifths of the screen width, e.g. a width of 1080 gives a 432 x 432
        // tile; recomputed on every bind.
        int width = Utils.getSecreenWidth(context);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(width * 2 / 5, width * 2 / 5);
        holder.rl_buss.setLayoutParams(params);
        if(carList==null){
            holder.tv_cartype.setTextColor(context.getResources().getColor(R.color.col_484848));
            holder.iv_cartype.setImageResource(imgs[position]);
        }else {
            // A null entry counts as unsupported, as does any is_support other than 1.
            if(carList.get(position)!=null&&carList.get(position).getIs_support()==1){
                holder.tv_cartype.setTextColor(context.getResources().getColor(R.color.col_484848));
                holder.iv_cartype.setImageResource(imgs[position]);
            }else {
                holder.tv_cartype.setTextColor(context.getResources().getColor(R.color.col_868686));
                holder.iv_cartype.setImageResource(imgsIs_support[position]);
            }
        }



        String name = list.get(position);
        holder.tv_cartype.setText(name);
        // Only positions 0 and 1 show the bottom line and only 0 and 2 the right line; top and
        // left lines are hidden everywhere. Each case sets all four because recycled tiles keep
        // their last visibility.
        switch (position) {
            case 0:
                holder.view_top.setVisibility(View.GONE);
                holder.view_bottom.setVisibility(View.VISIBLE);
                holder.view_left.setVisibility(View.GONE);
                holder.view_right.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.view_top.setVisibility(View.GONE);
                holder.view_bottom.setVisibility(View.VISIBLE);
                holder.view_left.setVisibility(View.GONE);
                holder.view_right.setVisibility(View.GONE);
                break;
            case 2:
                holder.view_top.setVisibility(View.GONE);
                holder.view_bottom.setVisibility(View.GONE);
                holder.view_left.setVisibility(View.GONE);
                holder.view_right.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.view_top.setVisibility(View.GONE);
                holder.view_bottom.setVisibility(View.GONE);
                holder.view_left.setVisibility(View.GONE);
                holder.view_right.setVisibility(View.GONE);
                break;
            // Not reached for valid positions, since imgs limits the list to four entries.
            default:
                break;
        }
        return convertView;
    }

    class ViewHolder {
        private RelativeLayout rl_buss;
        private ImageView iv_cartype;
        private TextView tv_cartype;
        private View view_top,view_bottom,view_left,view_right;
    }
}
