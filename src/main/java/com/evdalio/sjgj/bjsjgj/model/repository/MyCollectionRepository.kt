/*
 * Loads collected vocabulary one page at a time; the page number goes straight to the service call
 * inside the inherited apiCall wrapper.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient
import com.evdalio.sjgj.bjsjgj.model.bean.Page
import com.evdalio.sjgj.bjsjgj.model.bean.SjgjResponse
import com.evdalio.sjgj.bjsjgj.model.bean.Vocabulary

class MyCollectionRepository : BaseRepository() {
    /**
     * 收藏
     */
    suspend fun getCollection(page: Int): SjgjResponse<Page<List<Vocabulary>>> =
        apiCall { SjgjRetrofitClient.service.getCollection(page) }
}
