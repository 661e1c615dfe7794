// Stand-in for the xUtils 2 PauseOnScrollListener: pauses image loading while a list scrolls or flings, as its flags say.
package com.lidroid.xutils.bitmap;

import android.widget.AbsListView;

import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PauseOnScrollListener implements AbsListView.OnScrollListener {
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    private final AbsListView.OnScrollListener custom;

    public PauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling, AbsListView.OnScrollListener custom) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        this.custom = custom;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        if (state == SCROLL_STATE_IDLE) {
            ImageLoader.getInstance().resume();
        } else if (state == SCROLL_STATE_TOUCH_SCROLL ? pauseOnScroll : pauseOnFling) {
            ImageLoader.getInstance().pause();
        }
        if (custom != null) custom.onScrollStateChanged(view, state);
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        if (custom != null) custom.onScroll(view, first, visible, total);
    }
}
