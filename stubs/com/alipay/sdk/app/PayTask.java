// Stand-in for the Alipay PayTask: answers unpaid (user cancelled, 6001); only tests set testPaid to answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** Test hook: true makes pay() answer paid. */
    public static volatile boolean testPaid;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return testPaid ? "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}"
                : "resultStatus={6001};memo={用户取消};result={}";
    }
}
