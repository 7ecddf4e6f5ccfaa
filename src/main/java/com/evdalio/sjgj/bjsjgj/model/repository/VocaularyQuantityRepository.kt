/*
 * Asks the server to create a plan from a type id and a per-day count, running the Retrofit call
 * through the base repository's apiCall so callers get an SjgjResponse wrapping a
 * CreatePlanEntity.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient
import com.evdalio.sjgj.bjsjgj.model.bean.CreatePlanEntity
import com.evdalio.sjgj.bjsjgj.model.bean.SjgjResponse

class VocaularyQuantityRepository : BaseRepository() {
    suspend fun createPlan(
        typeId: Int,
        perDayCount: Int
    ): SjgjResponse<CreatePlanEntity> {
        return apiCall {
            SjgjRetrofitClient.service.createPlan(typeId, perDayCount)
        }
    }
}
