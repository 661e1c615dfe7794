/*
 * Callback pair for an HTTP request, giving either a result object or an error code with a
 * message.
 */
package com.elmerio.xicheclient.inter;

/**
 * http通信回调，请求成功和失败的回调
 *
 */

public interface HttpRequestCallBack {

    public void onSuccess(Object o);

    public void onFailure(int error_code, String error_message);
}
