/*
 * Wraps four password-recovery service calls in apiCall: requesting an SMS code, checking it along
 * with an image code, resetting the password, and fetching the image code.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient

class ForgetPwdRepository : BaseRepository() {

    //请求手机验证码
    suspend fun reqCaptcha(mobile: String) = apiCall {
        SjgjRetrofitClient.service.reqCaptcha(mobile)
    }
    //检查手机验证码
    suspend fun reqCaptchaCk(phone:String,ck:String,imgCode:String) = apiCall {
        SjgjRetrofitClient.service.reqCaptchaCk(phone,ck,imgCode)
    }
    //重置密码
    suspend fun updatePwd(phone: String,catcha:String,pwd:String) = apiCall {
        // The argument order changes here: the service receives the password before the captcha.
        SjgjRetrofitClient.service.resetPwd(phone,pwd,catcha)
    }
    //获取图形验证码
    suspend fun imgCode() = apiCall {
        SjgjRetrofitClient.service.imgCode()
    }
}
