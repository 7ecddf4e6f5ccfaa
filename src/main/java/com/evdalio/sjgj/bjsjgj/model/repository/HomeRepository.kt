/*
 * Fetches home data, paged additional home items and the study plan, each by wrapping one service
 * call in the inherited apiCall.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient

class HomeRepository : BaseRepository() {
    suspend fun homeData() = apiCall { SjgjRetrofitClient.service.homeData() }

    /**
     * page and limit go to the service unchanged.
     */
    suspend fun homeMore(page: Int, limit: Int) = apiCall { SjgjRetrofitClient.service.homeMore(page, limit) }

    suspend fun studyPlan() = apiCall { SjgjRetrofitClient.service.studyPlan() }
}
