package com.elmerio.xicheclient.ui.view.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * Implementations also receive the pager's page-change callbacks, so a bound indicator follows
 * scrolling without a separate listener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     * @param initialPosition 视图的初始位置
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>基于ViewPager实现 PageChangeListener 时要使用这方法，切记别忘。</p>
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * <p>改变接口的数据在ViewPager.view改变的时候。</p>
     */
    void notifyDataSetChanged();

    /*
     * 设置视图显示的当前页面
     */
    void setCurrentItem(int item);
}
