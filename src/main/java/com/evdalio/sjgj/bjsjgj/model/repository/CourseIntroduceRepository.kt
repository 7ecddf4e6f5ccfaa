/*
 * Sends a star request for one course id to the shared service, wrapped in the inherited apiCall
 * helper.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient

class CourseIntroduceRepository : BaseRepository() {
    suspend fun star(
        courseid:Int
    ) = apiCall { SjgjRetrofitClient.service.star(courseid) }
}
