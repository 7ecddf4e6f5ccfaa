/*
 * Groups four suspending registration calls, each forwarding its arguments in order to the shared
 * SjgjRetrofitClient service through BaseRepository's apiCall, so callers get whatever result type
 * apiCall produces.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient

//注册
class RegisterRepository : BaseRepository() {
    suspend fun reqCaptcha(phone: String) = apiCall {
        SjgjRetrofitClient.service.reqCaptcha(phone)
    }

    /**
     * Unlike reqCaptcha, this variant also sends ck and imgCode along with the phone.
     */
    suspend fun reqCaptchaCk(phone: String,ck:String,imgCode:String) = apiCall {
        SjgjRetrofitClient.service.reqCaptchaCk(phone,ck,imgCode)
    }

    suspend fun register(mobile:String,password:String,code:String) = apiCall {
        SjgjRetrofitClient.service.register(mobile,password,code)
    }

    suspend fun imgCode() = apiCall {
        SjgjRetrofitClient.service.imgCode()
    }
}
