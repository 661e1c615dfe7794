/*
 * Callback for a network request with progress, giving current and total amounts, then a result or
 * a failure message.
 */
package com.elmerio.xicheclient.inter;

/**
 * 有进度的网络请求
 *
 */

public interface OnDataProgressCallBack {

    public void onProgress(long current,long total);
    public void onSuccess(Object result);
    public void onFailed(String message);
}
