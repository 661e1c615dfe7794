/*
 * Builds a two-wheel delivery-time picker. The left wheel lists the seven days starting from
 * today, and the right wheel lists half-day slots. init builds both lists once. makeCenterView
 * creates the wheels, and the left wheel's listener rebuilds the slot list so that from 12:00
 * onward today offers only 下午. The chosen values live in fields, and onSubmit passes the chosen
 * day's timestamp and the slot string to the listener.
 */
package com.elmerio.xicheclient.ui.view.pickerview.picker;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elmerio.xicheclient.ui.view.pickerview.widget.WheelView;
import com.elmerio.xicheclient.utils.DateUtil;
import com.elmerio.xicheclient.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DateTimePicker extends WheelPicker {
    /**
     * Display labels for the seven days, in the same index order as dates.
     */
    private ArrayList<String> date;
    private ArrayList<String> time;
    /**
     * Timestamps in milliseconds, one for each entry of date at the same index.
     */
    private ArrayList<Long> dates;
    private OnTimePickListener onTimePickListener;

    /**
     * Holds the selected day label taken from date, not an hour.
     */
    private String selectedHour = "";
    /**
     * Holds the selected half-day slot string, either 上午 or 下午.
     */
    private String selectedMinute = "";
    private long selectedDate;

    public DateTimePicker(Activity activity) {
        super(activity);
        init();
    }

    private void init(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        date = new ArrayList<>();
        dates = new ArrayList<>();
        // Only the day advances on each pass, so every timestamp keeps the clock time of
        // construction rather than midnight. Index 0 gets the (今天) suffix, 1 gets (明天), 2 gets
        // (后天), and 3 to 6 get the plain date.
        for(int i = 0; i < 7; i++){
            DateFormat df;
            df  = new SimpleDateFormat("MM月dd日");
            String strdate = df.format(calendar.getTimeInMillis());

            if(i == 0){
                date.add(strdate + "(今天)");
            }else if(i == 1){
                date.add(strdate + "(明天)");
            }else if(i == 2){
                date.add(strdate + "(后天)");
            }else{
                date.add(strdate);
            }

            dates.add(calendar.getTimeInMillis());
            calendar.add(Calendar.DATE,1);
        }

        time = new ArrayList<String>();
        try {
            // An hour of 12 or later leaves only 下午 for today. Any failure to read or parse the
            // hour falls back to offering both slots.
            int xx = Integer.valueOf(DateUtil.interceptDateStr(System.currentTimeMillis(),"HH")).intValue();
            if(xx>=12){
                time.add("下午");
            }else{
                time.add("上午");
                time.add("下午");
            }
        }catch (Exception e){
            time.add("上午");
            time.add("下午");
        }
        // This starts on today. The first slot is 下午 after noon and 上午 before it.
        selectedDate = dates.get(0);
        selectedHour = date.get(0);
        selectedMinute = time.get(0);
        setCancelTextColor(Color.parseColor("#FF858585"));
        setSubmitTextColor(Color.parseColor("#FF06c15a"));
        setTitleTextColor(Color.parseColor("#999999"));
        setCancelTextSize(16);
        setSubmitTextSize(16);
        setTitleTextSize(14);
        setTitleText("送货时间");
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        this.onTimePickListener = listener;
    }

    @NonNull
    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        final WheelView hourView = new WheelView(activity);
        hourView.setLayoutParams(new LinearLayout.LayoutParams(
                Utils.getSecreenWidth(activity)/2, ViewGroup.LayoutParams.WRAP_CONTENT));
        hourView.setTextSize(14);
        hourView.setTextSizeFocus(16);
        hourView.setTextColor(Color.parseColor("#FFD7D7D7"), Color.parseColor("#FF06c15a"));
        hourView.setLineVisible(lineVisible);
        hourView.setLineColor(Color.parseColor("#FFD5D5D5"));
        layout.addView(hourView);

        final WheelView minuteView = new WheelView(activity);
        minuteView.setLayoutParams(new LinearLayout.LayoutParams(
                Utils.getSecreenWidth(activity)/2, ViewGroup.LayoutParams.WRAP_CONTENT));
        minuteView.setTextSize(14);
        minuteView.setTextSizeFocus(16);
        minuteView.setTextColor(Color.parseColor("#FFD7D7D7"), Color.parseColor("#FF06c15a"));
        minuteView.setLineVisible(lineVisible);
        minuteView.setLineColor(Color.parseColor("#FFD5D5D5"));
        minuteView.setOffset(offset);
        layout.addView(minuteView);


        // Both wheels start on the stored selections, so the first item is shown unless earlier
        // selections were kept.
        hourView.setItems(date,selectedHour);
        minuteView.setItems(time,selectedMinute);

        hourView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                // Picking a day rebuilds the slot list and resets the selection so that the
                // selected slot always exists in the new list. For example, at 14:00 picking index
                // 0 gives [下午] with 下午 selected, while picking index 3 gives [上午, 下午] with 上午
                // selected.
                time = new ArrayList<String>();
                selectedMinute = "上午";
                if(selectedIndex == 0){
                    try {
                        int xx = Integer.valueOf(DateUtil.interceptDateStr(System.currentTimeMillis(),"HH")).intValue();
                        if(xx>=12){
                            time.add("下午");
                            selectedMinute = "下午";
                        }else{
                            time.add("上午");
                            time.add("下午");
                        }
                    }catch (Exception e){
                        time.add("上午");
                        time.add("下午");
                    }
                }else{
                    time.add("上午");
                    time.add("下午");
                }
                // selectedIndex indexes date, and dates was filled in the same loop, so the two
                // line up.
                selectedDate = dates.get(selectedIndex);
                selectedHour = item;
                minuteView.setItems(time,selectedMinute);
            }
        });

        minuteView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                selectedMinute = item;
            }
        });

        return layout;
    }


    @Override
    public void onSubmit() {
        // The day label is not passed on. With no listener set, submitting does nothing.
        if (onTimePickListener != null) {
            onTimePickListener.onTimePicked(selectedDate, selectedMinute);
        }
    }


    public interface OnTimePickListener {

        /**
         * date is the chosen day's timestamp at the construction-time clock time, and time is the
         * slot string.
         */
        void onTimePicked(long date, String time);

    }

}
