/*
 * Holds the WeChat Pay order fields that WXPay.payWXOrder copies into a PayReq.
 */
package com.evdalio.sjgj.bjsjgj.pay.wxpay

data class WXOrderBean(
        val appid: String,
        val nonce_str: String,
        val pck: String,
        val partner: String,
        val prepayid: String,
        val sign: String,
        val timeStamp: String
)
