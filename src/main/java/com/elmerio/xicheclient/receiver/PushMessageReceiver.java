/*
 * Receives push SDK broadcasts and dispatches them by the integer "action" extra. Pass-through
 * payloads are acknowledged, decoded and routed by their "e" event name, and a new client id is
 * stored in ConstantVariable and reported to the server. An event may refresh data through DPUtil,
 * start an update check or post a notification. When the matching screen is on top, the raw JSON
 * goes to the static PushMessageCallBack instead. Coupon events keep the coupon id and context in
 * fields, so the Handler can re-run the coupon query every 6 seconds until the server returns an
 * empty list.
 */
package com.elmerio.xicheclient.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.elmerio.xicheclient.bean.Coupon;
import com.elmerio.xicheclient.bean.TradeLog;
import com.elmerio.xicheclient.constant.ConstantVariable;
import com.elmerio.xicheclient.constant.URLS;
import com.elmerio.xicheclient.dao.DaoCoupon;
import com.elmerio.xicheclient.inter.HttpRequestCallBack;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.inter.PushMessageCallBack;
import com.elmerio.xicheclient.ui.activity.MessageActivity;
import com.elmerio.xicheclient.ui.activity.TradeDetailsActivity;
import com.elmerio.xicheclient.ui.activity.UseCouponsActivity;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.HttpUtil;
import com.elmerio.xicheclient.utils.Mylogger;
import com.elmerio.xicheclient.utils.NotificationUtil;
import com.elmerio.xicheclient.utils.Sputil;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个推消息回调
 *
 */
public class PushMessageReceiver extends BroadcastReceiver {
    /**
     * Used both as the notification id for message and coupon notifications and as the Handler
     * message code that triggers a coupon recheck.
     */
    public static final int NEW_MESSAGE_ID = 1;
    /**
     * Notification id for trade notifications, kept apart from NEW_MESSAGE_ID.
     */
    public static final int NEW_TRADE_ID = 2;
    /**
     * Static, so a listener set through setPushMessageReceiver is seen by any receiver instance;
     * only one listener is held at a time.
     */
    private static PushMessageCallBack pushMessageCallBack;
    /**
     * Set when a coupon event arrives; getCouponById sends a request only while this is true.
     */
    private boolean needCheckCouponUsed;
    /**
     * Id and context from the latest coupon event, read back by the Handler when it re-runs
     * getCouponById; a newer event overwrites them.
     */
    private String coupon_Id;
    private Context couponCheckContext;
    /**
     * Delayed NEW_MESSAGE_ID messages posted from getCouponById arrive here and repeat the query
     * with the stored id and context, forming the retry loop.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NEW_MESSAGE_ID:
                    getCouponById(couponCheckContext, coupon_Id);
                    break;
            }
        }
    };

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // A missing "action" key reads as 0 and falls to default, which does nothing.
        switch (bundle.getInt("action")) {
            // 透传消息
            case 10001:
                Mylogger.d("GET_MSG_DATA", "GET_MSG_DATA");
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                // The feedback result is only printed; processing continues whether it succeeded
                // or not.
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
                // A broadcast without a payload is acknowledged but not processed.
                if (payload != null) {
                    // Decoded with the platform default charset.
                    String data = new String(payload);
                    System.out.println("PushMessageReceiver.onReceivePushConsts.GET_MSG_DATA" + data);

                    // Any failure while parsing or dispatching, including a missing "e" key, is
                    // caught and logged here instead of escaping onReceive.
                    try {
                        controlPushData(context, data);
                    } catch (Exception e) {
                        Mylogger.d("GET_MSG_DATA", "handle push data failed: " + e);
                        e.printStackTrace();
                    }
                }
                break;

            // 获取ClientID(CID)
            case 10002:
                // 将CID上传到服务器，以便通过用户帐号查找CID进行消息推送
                String cid = bundle.getString("clientid");
                System.out.println("PushMessageReceiver.onReceivePushConsts.GET_CLIENTID" + cid);
                // Kept in ConstantVariable.cid for other code to read, then reported to the
                // server.
                ConstantVariable.cid = cid;
                Mylogger.d("GET_CLIENTID", "cid:" + cid);
                reportPushCid(context, cid);
                break;
            // 第三方回执
            case 10006:
                Mylogger.d("THIRDPART_FEEDBACK", "THIRDPART_FEEDBACK");
                System.out.println("PushMessageReceiver.onReceivePushPushConsts.THIRDPART_FEEDBACK");
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the single static listener that gets raw push JSON while MessageActivity or
     * UseCouponsActivity is on top.
     */
    public static void setPushMessageReceiver(PushMessageCallBack pushMessageCallBack) {
        PushMessageReceiver.pushMessageCallBack = pushMessageCallBack;
    }

    /**
     * 上报cid到服务器
     *
     * @param context
     * @param cid
     */
    private void reportPushCid(final Context context, String cid) {
        // Sends provider "igetui" and the cid with a GET; success and failure are only logged, and
        // no retry is made.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("provider", "igetui");
        params.put("cid", cid);

        HttpUtil.get(context, URLS.CAPP_REPORT_PUSH_CID, params, new HttpRequestCallBack() {
            @Override
            public void onSuccess(Object o) {
                Mylogger.d("GET_CLIENTID", "上传cid");
            }

            @Override
            public void onFailure(int error_code, String error_message) {

                Mylogger.d("GET_CLIENTID", "" + error_code);
            }
        });
    }

    /**
     * 解析个推配置的字段，有网络操作
     *
     * @param context
     * @param data
     */
    private void controlPushData(Context context, String data) throws JSONException {
        // Expects a JSON object with a string "e"; getString throws if "e" is missing, and the
        // exception reaches the catch in onReceive.
        JSONObject result = new JSONObject(data);
        String e = result.getString("e");
        if (StringUtils.isBlank(e)) {
            return;
        }

        // eid and params.title are optional and reading stops at the first missing key, so
        // {"e":"capp_new_message","eid":"7"} leaves e_id "7" and title null.
        String e_id = null;
        String title = null;
        try {
            e_id = result.getString("eid");
            JSONObject params = result.getJSONObject("params");
            title = params.getString("title");
        } catch (Exception e1) {
        }
        // Unrecognised event names match no case and have no effect.
        switch (e) {
            case "capp_new_message":
                // When MessageActivity is on top, the raw JSON goes to the listener and no
                // notification or message refresh happens.
                if (MessageActivity.class.getName().equals(Utils.getTopActivity(context))) {
                    if (pushMessageCallBack != null)
                        pushMessageCallBack.onPush(data);
                    return;
                }
                controlNewMessage(context, e_id, title);
                break;
            case "capp_version_update":
                controlVersionUpdate(context);
                break;
            case "capp_new_trade_log":
                controlTradeLog(context, e_id);
                // Runs after the detail request is started, and is called even when e_id is blank,
                // a case that controlTradeLog itself skips.
                DPUtil.iGetUiSaveTradeLog(context, e_id);
                break;
            case "capp_userinfo_update":
                controlUserInfoUpdate(context);
                break;
            case "capp_coupon_used":
                /**
                 * 向服务器查询优惠券是否已使用,未确认前定时重查
                 */
                needCheckCouponUsed = true;
                // These fields must be set before getCouponById, which does nothing unless the
                // flag is true; its Handler retries read the id and context back from them.
                coupon_Id = e_id;
                couponCheckContext = context;
                getCouponById(context, e_id);
                // Forwarding or the notification happens at once, without waiting for the coupon
                // query.
                controlCouponUsed(context, data);
                break;
        }
    }

    /**
     * 控制版本更新
     *
     * @param context
     */
    private void controlVersionUpdate(final Context context) {
        // Allows the update check over any network, not only Wi-Fi.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent
                .setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus,
                                                 UpdateResponse updateInfo) {
                        // Only status 0 stores anything: the UpdateResponse serialised by Gson
                        // under "versioninfo" in Sputil; other statuses are ignored.
                        if (updateStatus == 0) {
                            Gson gson = new Gson();
                            Sputil.put(context, "versioninfo", gson.toJson(updateInfo));
                        }
                    }
                });
        UmengUpdateAgent.update(context);
    }

    /**
     * 控制账单的显示，和网络请求
     *
     * @param context
     */
    private void controlTradeLog(final Context context, String e_id) {
        // A blank eid skips both the detail request and the card refresh.
        if (!StringUtils.isBlank(e_id)) {
            DPUtil.getTradeLogDetail(context, e_id, new OnResultCallBack() {
                @Override
                public void onSuccess(Object object) {
                    TradeLog tradeLog = null;
                    // A result of another type makes the cast throw, and the callback returns
                    // without a notification.
                    try {
                        tradeLog = (TradeLog) object;
                    } catch (Exception e) {
                        return;
                    }
                    if (tradeLog != null) {
                        Intent intent = new Intent(context, TradeDetailsActivity.class);
                        intent.putExtra("tradeLog", tradeLog);
                        // Request code 0 with FLAG_UPDATE_CURRENT means a later trade notification
                        // replaces the extras of an existing PendingIntent to
                        // TradeDetailsActivity.
                        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // The amount's sign is dropped, so a trade_sum of -25 shows as 25, after
                        // the summary and three spaces.
                        String title = tradeLog.getSummary() + "   " + Math.abs(tradeLog.getTrade_sum()) + "元";
                        NotificationUtil.showNormalNotification(context, NEW_TRADE_ID, contentIntent, "示例洗车", title, "", title);
                    }
                }

                @Override
                public void onFailure(int error_code) {

                }
            });
            // Refreshes the card list with false as the first argument; both callbacks ignore the
            // outcome.
            DPUtil.getUserCards(false, context, new OnResultCallBack() {
                @Override
                public void onSuccess(Object object) {

                }

                @Override
                public void onFailure(int error_code) {

                }
            });
        }
    }

    /**
     * 更新用户信息
     *
     * @param context
     */
    private void controlUserInfoUpdate(final Context context) {
        // Re-fetches the user info; both outcomes are ignored here.
        DPUtil.getUserInfo(context, new OnResultCallBack() {
            @Override
            public void onSuccess(Object object) {

            }

            @Override
            public void onFailure(int error_code) {

            }
        });
    }

    /**
     * 验证优惠券是否被使用
     *
     * @param context
     * @param coupon_id
     */
    private synchronized void getCouponById(final Context context, final String coupon_id) {

        // No request is sent unless a coupon event has set the flag.
        if (needCheckCouponUsed) {
            // Asks for at most one coupon, starting at 0, filtered by coupon_id.
            HashMap<String, String> params = new HashMap<>();
            params.put("coupon_id", coupon_id);
            params.put("from", "0");

            params.put("count", "1");

            HttpUtil.get(context, URLS.CAPP_COUPONS, params, new HttpRequestCallBack() {
                @Override
                public void onSuccess(Object o) {
                    try {
                        Gson gson = new Gson();
                        JSONObject result = ((JSONObject) o);

                        JSONArray couponJson = result.getJSONArray("coupons");
                        List<Coupon> couponList = gson.fromJson(couponJson.toString(),
                                new TypeToken<ArrayList<Coupon>>() {
                                }.getType());
                        // An empty list deletes the local copy of the coupon and ends the loop; a
                        // non-empty list, like a parse failure, schedules another query 6000 ms
                        // later.
                        if (couponList.isEmpty()) {
                            new DaoCoupon().deleteById(coupon_id);
                        } else {
                            handler.sendEmptyMessageDelayed(NEW_MESSAGE_ID, 6000);
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessageDelayed(NEW_MESSAGE_ID, 6000);
                        e.printStackTrace();
                    }
                }

                // A failed request schedules no retry, so the loop stops here.
                @Override
                public void onFailure(int error_code, String error_message) {

                }
            });
        }
    }

    /**
     * 优惠券使用后,通知给用户
     *
     * @param context
     * @param data
     */
    private void controlCouponUsed(Context context, String data) {
        // When UseCouponsActivity is on top, the raw JSON goes to the listener; otherwise a
        // notification with no content intent is posted under NEW_MESSAGE_ID.
        if (UseCouponsActivity.class.getName().equals(Utils.getTopActivity(context))) {
            pushMessageCallBack.onPush(data);
        } else {
            NotificationUtil.showNormalNotification(context, NEW_MESSAGE_ID, null,
                    "示例洗车", "您有一张优惠券已使用", "", "您有一张优惠券已使用");
        }
    }

    /**
     * 控制新信息的显示和查询所有信息
     *
     * @param context
     */
    private void controlNewMessage(Context context, String _id, String title) {
        // Starts the message list refresh and ignores its result; the notification below is posted
        // without waiting for it.
        DPUtil.updataMessage(context, new OnResultCallBack() {
            @Override
            public void onSuccess(Object object) {

            }

            @Override
            public void onFailure(int error_code) {

            }
        });

        Intent intent = new Intent(context, MessageActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for MessageActivity;
        // title may be null when the push left out params.title.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationUtil.showNormalNotification(context,
                NEW_MESSAGE_ID, contentIntent, "示例洗车", title, "", title);
    }

}
