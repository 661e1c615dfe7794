package com.elmerio.xicheclient.constant;

/**
 * WeChat values. APP_ID and APPSECRET are placeholders of no real account. A scanned text holding
 * WX_HOST + WX_TRADE (or WX_TRADE_OTHER) is a shop's trade code, as the replacement server issues them.
 */
public final class ConstantWX {
    public static final String APP_ID = "wx_app_id_placeholder";
    public static final String APPSECRET = "wx_app_secret_placeholder";
    public static final String WX_HOST = "http://wx.shop-service.example";
    public static final String WX_TRADE = "/pages/trade_normal";
    public static final String WX_TRADE_OTHER = "/pages/trade_other";
}
