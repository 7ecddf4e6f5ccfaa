/*
 * Receives the WeChat payment response that WXPay.callBackWX forwards.
 */
package com.evdalio.sjgj.bjsjgj.pay.wxpay

import com.tencent.mm.opensdk.modelbase.BaseResp

interface WXPayCallback {
    fun wxPayCallback(resp: BaseResp)
}
