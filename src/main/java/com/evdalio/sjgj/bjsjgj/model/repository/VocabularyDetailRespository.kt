/*
 * Fetches one vocabulary entry's detail from the server by its integer word id, wrapping the
 * Retrofit service call in the inherited apiCall.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient
import com.evdalio.sjgj.bjsjgj.model.bean.SjgjResponse
import com.evdalio.sjgj.bjsjgj.model.bean.Vocabulary

class VocabularyDetailRespository : BaseRepository() {

    suspend fun vocDetail(wordId: Int): SjgjResponse<Vocabulary> {
        return apiCall { SjgjRetrofitClient.service.vocDetail(wordId) }
    }

}
