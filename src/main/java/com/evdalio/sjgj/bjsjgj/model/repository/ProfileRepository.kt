/*
 * Wraps two suspending profile requests, forwarding their string arguments unchanged and in order
 * to the shared SjgjRetrofitClient service through BaseRepository's apiCall.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient

//个人中心
class ProfileRepository : BaseRepository() {
    suspend fun profile(nickname:String,college:String) = apiCall {
        SjgjRetrofitClient.service.profile(nickname,college)
    }

    suspend fun procollege(name:String) = apiCall {
        SjgjRetrofitClient.service.procollege(name)
    }
}
