/*
 * Requests one teacher's details by string id through apiCall from BaseRepository; the id is
 * forwarded unchanged to the service's teacherDetail call.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient
import com.evdalio.sjgj.bjsjgj.model.bean.SjgjResponse
import com.evdalio.sjgj.bjsjgj.model.bean.TeacherDetailEntity

class OnlineMasterRepostiory : BaseRepository() {

    /**
     *  老师详情
     */
    suspend fun teacherDetail(id: String): SjgjResponse<TeacherDetailEntity> =
        apiCall { SjgjRetrofitClient.service.teacherDetail(id) }
}
