/*
 * Copies the resultStatus, result and memo entries out of the Alipay SDK's raw result map. Other
 * keys are ignored, and any of the three that is missing stays null.
 */
package com.evdalio.sjgj.bjsjgj.pay.alipay

import android.text.TextUtils

/**
 * 描述：异步返回的支付结果
 */
class PayResult(rawResult: Map<String, String>) {
    var resultStatus: String? = null
    var result: String? = null
    var memo: String? = null

    init {
        for (key in rawResult.keys) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult[key]
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult[key]
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult[key]
            }
        }
    }

    override fun toString(): String {
        // The braces are literal text, so an absent memo prints as memo={null}.
        return "resultStatus={$resultStatus};memo={$memo};result={$result}"
    }
}
