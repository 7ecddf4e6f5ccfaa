/*
 * Exposes two suspending detail lookups, each forwarding its arguments in order to the shared
 * SjgjRetrofitClient service inside BaseRepository's apiCall wrapper.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient

//播放
class PrePlayingRepository : BaseRepository() {
    suspend fun mediaDetail(courseid:String,id:String) = apiCall {
        SjgjRetrofitClient.service.mediaDetail(courseid,id)
    }

    suspend fun knowledgeDetail(iffee:String,id:String) = apiCall {
        SjgjRetrofitClient.service.knowledgeDetail(iffee,id)
    }

}
