/*
 * Wraps the WeChat SDK for payment in a single shared instance. Callers check isSupportAPI first,
 * then payWXOrder builds a PayReq from a WXOrderBean and sends it to WeChat. The response that
 * comes back has to be passed to callBackWX, which forwards it to the callback stored by
 * setCallback.
 */
package com.evdalio.sjgj.bjsjgj.pay.wxpay

import android.content.Context
import com.tellevel.androidutilktx.ext.toast
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.evdalio.sjgj.bjsjgj.App

/**
 * 描述：微信支付
 */
class WXPay private constructor(context: Context) {

    private var mWxCallback: WXPayCallback? = null

    /**
     * Built on first use from App.CONTEXT, not from the context passed to the constructor.
     */
    private val api: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(App.CONTEXT, "YOUR_WECHAT_APP_ID")
    }
    private var mContext: Context = context

    companion object {

        @Volatile
        var mWxPay: WXPay? = null

        /**
         * Double-checked locking creates one instance, so only the first caller's context is kept
         * and later contexts are ignored.
         */
        fun getInstance(context: Context): WXPay {
            if (mWxPay == null) {
                synchronized(WXPay::class) {
                    if (mWxPay == null) {
                        mWxPay = WXPay(context)
                    }
                }
            }
            return mWxPay!!
        }
    }

    fun setCallback(callback: WXPayCallback) {
        this.mWxCallback = callback
    }

    fun callBackWX(resp: BaseResp) {
        // With no callback set, the response is dropped.
        mWxCallback?.wxPayCallback(resp)
    }

    fun isSupportAPI(): Boolean {

        // 微信支付所需的最低 SDK 版本
        if (api.wxAppSupportAPI < 570425345) {
            // The toast uses the context kept from the first getInstance call.
            mContext.toast("请安装最新版微信")
            return false
        }
        return true
    }

    fun payWXOrder(wxOrderBean: WXOrderBean) {
        var request = PayReq().apply {
            appId = wxOrderBean.appid
            partnerId = wxOrderBean.partner
            prepayId = wxOrderBean.prepayid
            packageValue = wxOrderBean.pck
            nonceStr = wxOrderBean.nonce_str
            timeStamp = wxOrderBean.timeStamp
            sign = wxOrderBean.sign
        }
        // The app is registered again before every request is sent.
        api.registerApp("YOUR_WECHAT_APP_ID")
        // 将该app注册到微信
        api.sendReq(request)
    }
}
