/*
 * Fetches the detail of one lesson from the server, keyed by both a lesson id and a course id, and
 * passes each to the service unchanged.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient
import com.evdalio.sjgj.bjsjgj.model.bean.LessonDetail
import com.evdalio.sjgj.bjsjgj.model.bean.SjgjResponse

class VideoPlayingRepository : BaseRepository() {

    suspend fun lessonDetail(id: String, courseid: String): SjgjResponse<LessonDetail> {
        return apiCall { SjgjRetrofitClient.service.lessonDetail(id, courseid) }
    }

}
