/*
 * HTTP callback giving a result object, or an error code with a message on failure.
 */
package com.elmerio.xicheclient.inter;

/**
 * http通信回调
 *
 */
public interface OnResultPosCallBack {
    void onSuccess(Object object);

    void onFailure(int error_code, String error_message);
}
