/*
 * HTTP callback giving a result object on success, or only an integer error code on failure.
 */
package com.elmerio.xicheclient.inter;

/**
 * http通信回调
 *
 */
public interface OnResultCallBack {
    void onSuccess(Object object);

    void onFailure(int error_code);
}
