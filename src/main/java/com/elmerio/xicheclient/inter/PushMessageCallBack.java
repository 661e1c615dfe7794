/*
 * Callback that receives push message data as a single string.
 */
package com.elmerio.xicheclient.inter;

/**
 * 推送消息回调
 *
 */

public interface PushMessageCallBack {
    public void onPush(String data);
}
