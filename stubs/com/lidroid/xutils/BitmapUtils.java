// Stand-in for the xUtils 2 BitmapUtils: hands each image on to Universal Image Loader on the main looper.
package com.lidroid.xutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BitmapUtils {
    private int loadingImage;
    private int failedImage;

    public BitmapUtils(Context context) {
    }

    public void configDefaultLoadingImage(int resId) {
        loadingImage = resId;
    }

    public void configDefaultLoadFailedImage(int resId) {
        failedImage = resId;
    }

    /** May be called from any thread. */
    public void display(final ImageView view, final String uri) {
        final DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loadingImage)
                .showImageForEmptyUri(failedImage).showImageOnFail(failedImage).cacheInMemory(true).cacheOnDisk(true).build();
        new Handler(Looper.getMainLooper()).post(() -> ImageLoader.getInstance().displayImage(uri, view, options));
    }
}
