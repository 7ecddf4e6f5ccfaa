/*
 * Requests the listen types by passing the service call to the inherited apiCall.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient

class ListeningPracticeRepository : BaseRepository() {


    suspend fun getListenType() = apiCall { SjgjRetrofitClient.service.listenType() }

}
