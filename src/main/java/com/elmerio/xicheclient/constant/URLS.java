package com.elmerio.xicheclient.constant;

/**
 * Server paths, joined to the host as host + path (the paths carry the leading "/"). They match
 * the replacement server in stubs/server.
 */
public final class URLS {
    /**
     * Plain http on port 18080. On Android, localhost is the phone or emulator itself, not another
     * machine.
     */
    public static final String DEFAULT_HOST = "http://localhost:18080";

    /**
     * Account paths: login by mobile code or WeChat, token refresh, profile read and update, image
     * upload, binding, push client id reporting and logout.
     */
    public static final String CAPP_SEND_MOBILE_VERIFYCODE = "/capp/login/verifycode";
    public static final String CAPP_MOBILE_LOGIN = "/capp/login/mobile";
    public static final String CAPP_WX_LOGIN = "/capp/login/wechat";
    public static final String CAPP_REFRESH_ACCESS_TOKEN = "/capp/access_token/refresh";
    public static final String CAPP_USER_INFO = "/capp/user/info";
    public static final String CAPP_UPDATE_USER_INFO = "/capp/user/update";
    public static final String CAPP_UPLOAD_IMAGE = "/capp/upload/image";
    public static final String CAPP_BIND_MOBILE = "/capp/user/bind_mobile";
    public static final String CAPP_BIND_WX = "/capp/user/bind_wechat";
    public static final String CAPP_REPORT_PUSH_CID = "/capp/push/report_cid";
    public static final String CAPP_CANCWL_PUSH_CID = "/capp/push/cancel_cid";
    public static final String CAPP_LOGOUT = "/capp/logout";

    /**
     * Shop paths, all under /capp/shop: nearby and search lists, detail, cards, favorites and
     * businesses.
     */
    public static final String CAPP_SHOP_NEARBY = "/capp/shop/nearby";
    public static final String CAPP_SEARCH_SHOP = "/capp/shop/search";
    public static final String CAPP_SHOP_DETAILS = "/capp/shop/detail";
    public static final String CAPP_SHOP_CARDS = "/capp/shop/cards";
    public static final String CAPP_FAVORITE_SHOPS = "/capp/shop/favorites";
    public static final String CAPP_ADD_SHOP_TO_FAVORITES = "/capp/shop/favorite/add";
    public static final String CAPP_DELETE_SHOP_FROM_FAVORITES = "/capp/shop/favorite/delete";
    public static final String CAPP_BUSINESSES = "/capp/shop/businesses";

    /**
     * Card and payment paths. The two pay paths differ only in the last segment, wxpay or alipay.
     */
    public static final String CAPP_USER_CARDS = "/capp/user_cards";
    public static final String CAPP_CHECK_SHOP_CARD = "/capp/shop_card/check";
    public static final String CAPP_BASIC_SYSTEM_SETTINGS = "/capp/settings";
    public static final String CAPP_MATCH_PROMOTIONS = "/capp/promotions/match";
    public static final String CAPP_WXPAY = "/capp/pay/wxpay";
    public static final String CAPP_ALIPAY = "/capp/pay/alipay";
    public static final String CAPP_GUARANTEE = "/capp/user_card/guarantee";

    /**
     * CAPP_TRADE is a prefix of CAPP_TRADE_OTHERS, CAPP_TRADE_LOGS and CAPP_TRADE_LOG_DETAIL, so
     * any prefix match on these strings must test the longer ones first.
     */
    public static final String CAPP_TRADE = "/capp/trade";
    public static final String CAPP_TRADE_OTHERS = "/capp/trade/others";
    public static final String CAPP_RESOLVE_QRCODE = "/capp/qrcode/resolve";
    public static final String CAPP_TRADE_LOGS = "/capp/trade_logs";
    public static final String CAPP_TRADE_LOG_DETAIL = "/capp/trade_log";
    public static final String CAPP_USER_CARD_TRADE_LOGS = "/capp/user_card/trade_logs";
    public static final String CAPP_ORDER_ID = "/capp/order/trade_log";
    public static final String CAPP_REPORT_ERROR = "/capp/order/report_error";

    /**
     * Coupon paths, plus the two POS payment paths, which sit beside CAPP_WXPAY and CAPP_ALIPAY
     * under /capp/pay.
     */
    public static final String CAPP_COUPONS = "/capp/coupons";
    public static final String CAPP_CONSUME_COUPON = "/capp/coupon/consume";
    public static final String CAPP_ALIPAY_POS_URL = "/capp/pay/alipay_pos";
    public static final String CAPP_WXPAY_POS = "/capp/pay/wxpay_pos";

    /**
     * Content and dictionary paths: messages, banners, opinions, the auto brand, series and model
     * lists, the address dictionary, categories, products, product orders and service time
     * sections.
     */
    public static final String CAPP_MESSAGES_LIST = "/capp/messages";
    public static final String CAPP_MESSAGES_READ = "/capp/message/read";
    public static final String CAPP_BANNERS = "/capp/banners";
    public static final String CAPP_REPORT_OPINION = "/capp/opinion";
    public static final String CAPP_AUTO_BRAND = "/capp/auto/brands";
    public static final String CAPP_AUTO_SERIES = "/capp/auto/series";
    public static final String CAPP_AUTO_MODELS = "/capp/auto/models";
    public static final String CAPP_DICTS_ADDRESS = "/capp/dicts/address";
    public static final String CAPP_CATEGORIES = "/capp/categories";
    public static final String CAPP_PRODUCTS = "/capp/products";
    public static final String CAPP_PRODUCT_DETAILS = "/capp/product/detail";
    public static final String CAPP_PRODUCT_ORDERS = "/capp/product/orders";
    public static final String CAPP_SERVICE_TIME_SECTIONS = "/capp/service_time_sections";
}
