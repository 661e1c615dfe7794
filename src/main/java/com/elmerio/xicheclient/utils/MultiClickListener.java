/*
 * Counts consecutive clicks on a single view and fires the wrapped listener once the count reaches
 * the threshold. The running count lives in ACache under the view's id, so it expires shortly
 * after the last click and separate listener instances on the same id share it.
 */
package com.elmerio.xicheclient.utils;

import android.content.Context;
import android.view.View;

import com.elmerio.xicheclient.cache.ACache;

/**
 * 功能：连续点击达到指定次数后，触发回调
 */
public final class MultiClickListener implements View.OnClickListener {

    private Context context;

    private View view;

    private int time;

    private int nowTime;

    private View.OnClickListener listener;

    private ACache cache;

    public MultiClickListener(Context context, View view, int time, View.OnClickListener listener) {

        this.context = context;
        this.view = view;
        this.time = time;
        this.listener = listener;
        cache = ACache.get(context);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view other than the one given at construction are ignored.
        if (v == this.view) {

            try {
                String times = cache.getAsString(v.getId() + "");
                // An absent or non-numeric entry makes Integer.valueOf throw
                // NumberFormatException, so the count restarts at zero.
                nowTime = Integer.valueOf(times);
            } catch (NumberFormatException e) {
                nowTime = 0;
            }

            nowTime++;

            // With time = 3, clicks one and two are stored and click three clears the count and
            // fires the listener.
            if (nowTime < time) {

                // 点击计数只保留1秒
                cache.put(v.getId() + "", nowTime + "", 1);

            } else {

                cache.remove(v.getId() + "");
                listener.onClick(v);

            }

        }
    }

}
