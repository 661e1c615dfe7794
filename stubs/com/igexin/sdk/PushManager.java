// Stand-in for the Getui PushManager: records whether push is on; no service, thread or network.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private volatile boolean pushOn;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }

    public void turnOnPush(Context context) {
        pushOn = true;
    }

    public boolean isPushTurnedOn(Context context) {
        return pushOn;
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return true;
    }
}
