/*
 * Fetches one course's details by id, running the service call through the inherited apiCall
 * wrapper.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient

class CourseDetailRepository : BaseRepository() {
    //课程详情
    suspend fun courseDetail(
        id:String
    ) = apiCall { SjgjRetrofitClient.service.courseDetail(id) }

}
