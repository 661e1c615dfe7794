// Stand-in for the Baidu LocationClient: start() reports system property "xiche.location" = "lat,lng,city" on the main looper; nothing when unset.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * Ignored here, unlike the Baidu SDK option.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        // The fix comes from this property, not from positioning; blank means no callback.
        String p = System.getProperty("xiche.location");
        if (p == null || p.trim().isEmpty()) return;
        String[] s = p.split(",", 3);
        final BDLocation fix = new BDLocation(Double.parseDouble(s[0].trim()), Double.parseDouble(s[1].trim()), s.length > 2 ? s[2].trim() : null);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started) return;
            for (BDLocationListener l : listeners) l.onReceiveLocation(fix);
        });
    }

    public void stop() {
        started = false;
    }
}
