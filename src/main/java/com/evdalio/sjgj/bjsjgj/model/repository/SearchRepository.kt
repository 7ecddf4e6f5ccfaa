/*
 * Runs a keyword search against the server, passing the key unchanged to the shared Retrofit
 * service and returning a SearchEntity response.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient
import com.evdalio.sjgj.bjsjgj.model.bean.SearchEntity
import com.evdalio.sjgj.bjsjgj.model.bean.SjgjResponse

class SearchRepository : BaseRepository() {

    suspend fun search(key: String): SjgjResponse<SearchEntity> {
        return apiCall { SjgjRetrofitClient.service.search(key) }
    }

}
