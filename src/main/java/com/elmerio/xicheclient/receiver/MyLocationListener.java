/*
 * Copies each Baidu location fix into MainActivity's static latitude, lontitude and city fields,
 * where other screens read them.
 */
package com.elmerio.xicheclient.receiver;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.elmerio.xicheclient.ui.activity.MainActivity;

/**
 * 百度定位回调: 保存当前位置和城市
 */
public class MyLocationListener implements BDLocationListener {

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null fix keeps the values stored by the last good fix.
		if (location == null) {
			return;
		}
		MainActivity.latitude = String.valueOf(location.getLatitude());
		MainActivity.lontitude = String.valueOf(location.getLongitude());
		MainActivity.city = location.getCity();
	}
}
