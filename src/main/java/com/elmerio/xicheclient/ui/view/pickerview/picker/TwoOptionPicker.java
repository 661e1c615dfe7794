/*
 * Shows two independent wheels side by side under a caller-given title and reports the index
 * chosen on each. Each wheel's listener writes its index into a field, and onSubmit passes both
 * fields to the OnOptionsListener when one is set. Neither wheel changes the other's items.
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
import com.elmerio.xicheclient.utils.Utils;

import java.util.ArrayList;

/**
 * 两列选择选择器
 */


public class TwoOptionPicker extends WheelPicker {
    private String title;
    private ArrayList<String> option1;
    private ArrayList<String> option2;
    /**
     * Both start at 0, so the first item of each list is preselected. They persist on the object,
     * so a later makeCenterView call reopens on the last indexes.
     */
    private int selectOption1,selectOption2;
    private OnOptionsListener listener;

    public TwoOptionPicker(Activity activity,String title,String[] option1,String[] option2) {
        super(activity);
        this.title = title;
        // The array constructor copies the items into new lists, so later changes to the caller's
        // arrays are not seen.
        this.option1 = new ArrayList<>();
        this.option2 = new ArrayList<>();
        for(int i =0;i<option1.length;i++){
            this.option1.add(option1[i]);
        }
        for(int i =0;i<option2.length;i++){
            this.option2.add(option2[i]);
        }
        init();
    }

    public TwoOptionPicker(Activity activity,String title,ArrayList<String> option1,ArrayList<String> option2) {
        super(activity);
        this.title = title;
        // These lists are kept by reference, so the caller's later edits to them appear in wheels
        // built afterwards.
        this.option1 = option1;
        this.option2 = option2;
        init();
    }

    /**
     * setTitleText reads title, so each constructor assigns title before calling init.
     */
    private void init(){
        setCancelTextColor(Color.parseColor("#FF858585"));
        setSubmitTextColor(Color.parseColor("#FF06c15a"));
        setTitleTextColor(Color.parseColor("#999999"));
        setCancelTextSize(16);
        setSubmitTextSize(16);
        setTitleTextSize(14);
        setTitleText(title);
    }

    public void setOnOptionsListener(OnOptionsListener listener) {
        this.listener = listener;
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

        hourView.setItems(option1,selectOption1);
        minuteView.setItems(option2,selectOption2);

        hourView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                // Stores an index into option1, not the item text.
                selectOption1 = selectedIndex;
            }
        });

        minuteView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                // Stores an index into option2.
                selectOption2 = selectedIndex;
            }
        });

        return layout;
    }


    @Override
    public void onSubmit() {
        if (listener != null) {
            // Only indexes are reported, and the caller maps them back to its own lists. If the
            // user never scrolls, the initial or last stored indexes are sent, for example 0 and
            // 0.
            listener.onOptionPicked(selectOption1, selectOption2);
        }
    }


    public interface OnOptionsListener {

        /**
         * option1 and option2 are the selected positions in the first and second lists.
         */
        void onOptionPicked(int option1, int option2);

    }
}
