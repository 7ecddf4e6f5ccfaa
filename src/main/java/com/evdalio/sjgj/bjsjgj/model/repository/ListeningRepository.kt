/*
 * Fetches listen entries for one type, passing type unchanged to the service inside apiCall.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient

class ListeningRepository :BaseRepository(){
    suspend fun getListByType(type:Int) = apiCall { SjgjRetrofitClient.service.getListenByType(type) }
}
