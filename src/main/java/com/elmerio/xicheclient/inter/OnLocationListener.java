/*
 * Listener that receives a latitude and a longitude, both passed as strings.
 */
package com.elmerio.xicheclient.inter;

/**
 * 获取当前位置信息回调
 *
 */

public interface OnLocationListener {
    public void getLocation(String mLatitude, String mLongitude);
}
