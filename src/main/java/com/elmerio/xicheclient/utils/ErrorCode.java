package com.elmerio.xicheclient.utils;

import java.util.Hashtable;

/**
 * Maps server and client error code strings to user-facing messages. setError builds the whole
 * table, and getError looks one code up in it, falling back to a default message. Because getError
 * calls setError every time, each lookup rebuilds a fresh Hashtable of all entries, and callers of
 * setError get their own copy that they may change freely.
 */
public final class ErrorCode {

    /**
     * Each call returns a new table. Keys are the exact code strings, so "010001" or a code with
     * spaces will not match and falls back to the default in getError.
     */
    public static Hashtable<String, String> setError() {
        Hashtable<String, String> errorhtable = new Hashtable<String, String>();

        // 负数错误码为客户端错误码
        errorhtable.put("-1", "请检查网络");
        errorhtable.put("-2", "服务器繁忙请稍后再试");
        errorhtable.put("-3", "数据出错了");

// 10001-20000错误码，主要来源于公共错误，和逻辑错误。
        errorhtable.put("10001", "signature不正确");
        errorhtable.put("10002", "access_token不正确");
        errorhtable.put("10003", "access_token已过期");
        errorhtable.put("10004", "用户激活");
        errorhtable.put("10005", "用户已初始化");
        errorhtable.put("10006", "APPID不合法");
        errorhtable.put("10007", "有未填写信息");
        errorhtable.put("10008", "有参数非法");
        errorhtable.put("10009", "请求已过期或时间错误");
        errorhtable.put("10010", "用户不存在或者密码错");
        errorhtable.put("10011", "APPSECRET不合法");
        errorhtable.put("10012", "access_token无法获得");

        errorhtable.put("10014", "编辑用户错误");
        errorhtable.put("10015", "用户密码不正确");
        errorhtable.put("10016", "修改密码错误");
        errorhtable.put("10017", "用户已绑定微信");
        errorhtable.put("10018", "目标客户已绑定微信");
        errorhtable.put("10019", "数据同步中");
        errorhtable.put("10020", "数据同步失败");
        errorhtable.put("10021", "无效日期格式");

        // The entries from 10022 to 10034 continue the same range with upload, verification code
        // and phone or WeChat binding messages.
        errorhtable.put("10022", "图片文件过大");
        errorhtable.put("10023", "上传文件失败");
        errorhtable.put("10024", "无效的上传文件类别");
        errorhtable.put("10025", "操作失败");
        errorhtable.put("10026", "验证码过期");
        errorhtable.put("10027", "验证码不正确");
        errorhtable.put("10028", "用户账户异常");
        errorhtable.put("10029", "手机号码不正确");
        errorhtable.put("10030", "手机号码已注册");
        errorhtable.put("10031", "用户已绑定手机");
        errorhtable.put("10032", "用户绑定手机错误");
        errorhtable.put("10033", "微信已注册");
        errorhtable.put("10034", "用户绑定微信错误");

// 20001-30000错误码，主要是终端问题的错误。
        errorhtable.put("20001", "设备已登记");
        errorhtable.put("20002", "设备类型不合法");
        errorhtable.put("20003", "设备已激活");
        errorhtable.put("20004", "设备初始化");
        errorhtable.put("20005", "设备参数缺失或不正确");
        errorhtable.put("20006", "设备未注册");
        errorhtable.put("20007", "设备激活失败");
        errorhtable.put("20008", "卡片注册失败");
        errorhtable.put("20009", "卡片不匹配");
        errorhtable.put("20010", "卡片已激活");
        errorhtable.put("20011", "卡片激活失败");
        errorhtable.put("20012", "卡片未激活");
        errorhtable.put("20013", "设备解绑失败");
        errorhtable.put("20014", "无效的手机号");

// 30001-40000错误码，主要是商务问题的错误。
        errorhtable.put("30001", "用户未注册店铺");
        errorhtable.put("30002", "商户处于异常状态");
        errorhtable.put("30003", "商户业务名称已存在");
        errorhtable.put("30004", "业务保存失败");
        errorhtable.put("30005", "商户业务不存在");
        errorhtable.put("30006", "商户业务不可删除");
        errorhtable.put("30007", "商户卡名称已存在");
        errorhtable.put("30008", "商户卡保存失败");
        errorhtable.put("30009", "商户卡不存在");
        errorhtable.put("30010", "商户设置失败");
        errorhtable.put("30011", "提现金额过低");
        errorhtable.put("30012", "超过可提现金额");
        errorhtable.put("30013", "提现申请失败");
        errorhtable.put("30014", "过多的提现申请");
        errorhtable.put("30015", "撤销提现申请失败");
        errorhtable.put("30016", "商户业务展示保存失败");

        // 30017 and 30026 are grouped together here although their numbers are far apart. 30018
        // and 30019 have no entry.
        errorhtable.put("30017", "担保退款已申请");
        errorhtable.put("30026", "用户卡未享受担保服务");

        // 30023 and 30024 have no entry, so between 30020 and 30025 only these coupon codes and
        // 30025 below resolve to their own text.
        errorhtable.put("30020", "优惠券不适用于商户");
        errorhtable.put("30021", "优惠券已使用");
        errorhtable.put("30022", "优惠券已过期");

        errorhtable.put("30025", "优惠券消费码错误");


// 40000-50000错误码，主要是交易相关的错误。
        errorhtable.put("40000", "交易失败（不确定原因）");
        errorhtable.put("40001", "交易不存在");
        errorhtable.put("40002", "余额不足");
        errorhtable.put("40003", "没找到用户的洗车卡");
        errorhtable.put("40004", "商户卡不存在");
        errorhtable.put("40005", "充值金额不在允许范围内");
        errorhtable.put("40006", "充值失败");
        errorhtable.put("40007", "赠送金额不在允许范围内");
        errorhtable.put("40008", "撤销交易失败");
        errorhtable.put("40009", "退用户卡失败");
        errorhtable.put("40010", "作废用户卡失败");
        errorhtable.put("40011", "二维码错误");
        errorhtable.put("40012", "交易请求已过期");
        errorhtable.put("40013", "订单状态不正确");
        errorhtable.put("40014", "交易已请求过");
        errorhtable.put("40015", "微信接口错误");
        errorhtable.put("40016", "支付宝接口错误");
        errorhtable.put("40017", "用户已购买促销活动洗车卡");
        errorhtable.put("40018", "没有合适的用户卡");
        errorhtable.put("40019", "未达到最小起购数");
        errorhtable.put("40020", "商品库存不足");
        errorhtable.put("40021", "订单提交失败");
        errorhtable.put("40022", "订单取消失败");
        errorhtable.put("40023", "商品未上架");
// 50000以上错误码，主要是活动相关的错误。
        errorhtable.put("50000", "活动不存在");
        errorhtable.put("50001", "用户不允许参与活动");
        errorhtable.put("50002", "活动奖品领取失败");


        // Put order does not matter, since a Hashtable keeps no order and each key is stored once.
        return errorhtable;
    }

    public static String getError(String error_code) {
        // The full table is rebuilt on every call rather than cached.
        Hashtable<String, String> errors = setError();
        // Hashtable.get throws NullPointerException for a null key, so error_code must not be
        // null. An unknown code yields null.
        String error = errors.get(error_code);
        // Whether a null or empty message counts as blank is decided by StringUtils.isBlank. When
        // it does, the message below replaces it.
        if (StringUtils.isBlank(error)) {
            // 没有设置返回code时，默认的提示
            error = "服务器繁忙请稍后再试";
        }
        // The result is either the mapped message or the fallback text.
        return error;
    }
}
