/*
 * Holds seven payment request fields, readable only through getters. toString prints all of them
 * on one line.
 */
package com.elmerio.xicheclient.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付参数
 */
public class OrderParams {
    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * Java forbids a field named package, so Gson maps the JSON key "package" to this field.
     * Through alternate, it also accepts "packages" when reading.
     */
    @SerializedName(value = "package", alternate = "packages")
    private String packages;
    private String noncestr;
    /**
     * A long, so toString prints it as plain digits.
     */
    private long timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackages() {
        return packages;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    @Override
    public String toString() {
        return "OrderParams{appid=" + appid + ", partnerid=" + partnerid + ", prepayid=" + prepayid + ", package=" + packages
                + ", noncestr=" + noncestr + ", timestamp=" + timestamp + ", sign=" + sign + "}";
    }
}
