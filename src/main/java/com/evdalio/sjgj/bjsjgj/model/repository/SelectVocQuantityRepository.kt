/*
 * Asks the server to create a study plan from a type id and a count per day.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient
import com.evdalio.sjgj.bjsjgj.model.bean.CreatePlanEntity
import com.evdalio.sjgj.bjsjgj.model.bean.SjgjResponse

class SelectVocQuantityRepository : BaseRepository() {

    /**
     * Both numbers reach the service as given, and nothing here checks their range.
     */
    suspend fun createPlan(typeId: Int, perDayCount: Int): SjgjResponse<CreatePlanEntity> {
        return apiCall { SjgjRetrofitClient.service.createPlan(typeId, perDayCount) }
    }

}
