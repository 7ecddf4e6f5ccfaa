/*
 * Fetches one page of mastered vocabulary, passing the page number unchanged to the shared service
 * inside the inherited apiCall and returning an SjgjResponse wrapping a Page of Vocabulary lists.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient
import com.evdalio.sjgj.bjsjgj.model.bean.Page
import com.evdalio.sjgj.bjsjgj.model.bean.SjgjResponse
import com.evdalio.sjgj.bjsjgj.model.bean.Vocabulary

class MasteredRepository : BaseRepository() {
    suspend fun getMastered(page: Int): SjgjResponse<Page<List<Vocabulary>>> {
        return apiCall {
            SjgjRetrofitClient.service.getMasteredVocabulary(page)
        }
    }
}
