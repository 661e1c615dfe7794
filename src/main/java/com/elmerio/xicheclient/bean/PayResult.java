/*
 * Keeps only resultStatus from a raw payment result string.
 */
package com.elmerio.xicheclient.bean;

/**
 * 支付宝支付结果, 如 resultStatus={9000};memo={};result={...}
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        // For each part separated by ";" that starts with "resultStatus=", keeps the text between
        // its first "{" and last "}". So "resultStatus={9000}" gives "9000". A null input leaves
        // the status null.
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                resultStatus = part.substring(part.indexOf("{") + 1, part.lastIndexOf("}"));
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
