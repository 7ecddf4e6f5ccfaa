/*
 * Suspending repository with one call, typeset, which fetches the list of word plan entries
 * through apiCall on SjgjRetrofitClient.service and returns the resulting SjgjResponse.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient
import com.evdalio.sjgj.bjsjgj.model.bean.SjgjResponse
import com.evdalio.sjgj.bjsjgj.model.bean.WordPlanEntity

class VocabularySelectRepository : BaseRepository() {

    suspend fun typeset(): SjgjResponse<List<WordPlanEntity>> {
        return apiCall { SjgjRetrofitClient.service.typeset() }
    }
}
