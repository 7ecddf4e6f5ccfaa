/*
 * Suspending repository for vocabulary plans: it fetches a page of plans and creates a plan for a
 * chosen type, each through apiCall on SjgjRetrofitClient.service.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient
import com.evdalio.sjgj.bjsjgj.model.bean.CreatePlanEntity
import com.evdalio.sjgj.bjsjgj.model.bean.Page
import com.evdalio.sjgj.bjsjgj.model.bean.SjgjResponse
import com.evdalio.sjgj.bjsjgj.model.bean.VocPlanEntity

class VocabularyPlanRepository : BaseRepository() {

    /**
     * 词汇计划列表
     */
    suspend fun planList(): SjgjResponse<Page<List<VocPlanEntity>>> {
        return apiCall { SjgjRetrofitClient.service.planList() }
    }

    /**
     * 新建一个词汇计划
     */
    suspend fun createPlan(typeId: Int): SjgjResponse<CreatePlanEntity> {
        // The second service argument is always null here, so callers can choose only the type id.
        return apiCall { SjgjRetrofitClient.service.createPlan(typeId, null) }
    }
}
