// Stand-in for the Umeng UmengUpdateAgent: there is no update server, so update() answers "up to date" (1) on the main looper.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    /** Test hook: when set, update() answers "new version" (0) with it. */
    public static UpdateResponse testUpdate;
    private static UmengUpdateListener listener;

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateListener(UmengUpdateListener l) {
        listener = l;
    }

    public static void update(Context context) {
        final UmengUpdateListener l = listener;
        final UpdateResponse r = testUpdate;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onUpdateReturned(r == null ? 1 : 0, r));
    }

    public static void startDownload(Context context, UpdateResponse response) {
    }
}
