// Stand-in for the Baidu BaiduMapRoutePlan: asks the Baidu Map app for a walking route by an ACTION_VIEW intent.
package com.baidu.mapapi.utils.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapRoutePlan {

    public static void openBaiduMapWalkingRoute(RouteParaOption o, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin="
                + place(o.startPoint, o.startName) + "&destination=" + place(o.endPoint, o.endName)
                + "&mode=walking&coord_type=bd09ll"));
        intent.setPackage("com.baidu.BaiduMap");
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static String place(LatLng p, String name) {
        return Uri.encode("latlng:" + p.latitude + "," + p.longitude + "|name:" + (name == null ? "" : name));
    }
}
