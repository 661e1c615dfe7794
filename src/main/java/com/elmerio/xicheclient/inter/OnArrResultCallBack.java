/*
 * Callback for array results, giving the parsed object with its from, count and sum values, or an
 * error message.
 */
package com.elmerio.xicheclient.inter;

/**
 * http通信回调,解析数组格式的数据 ，记录返回数组的count，from等信息
 *
 */
public interface OnArrResultCallBack {
    void onSuccess(Object object, int from, int count, int sum);

    void onFailed(String error_message);
}
