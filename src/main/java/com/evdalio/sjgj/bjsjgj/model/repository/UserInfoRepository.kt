/*
 * Sends user profile changes to the server through the inherited apiCall wrapper: one call uploads
 * a face image as a multipart part, the other posts a User object.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient
import com.evdalio.sjgj.bjsjgj.model.bean.SjgjResponse
import com.evdalio.sjgj.bjsjgj.model.bean.User
import okhttp3.MultipartBody

class UserInfoRepository : BaseRepository() {

    suspend fun uploadface(file: MultipartBody.Part): SjgjResponse<String> {
        return apiCall { SjgjRetrofitClient.service.uploadface(file) }
    }

    suspend fun profile(user: User): SjgjResponse<String> {
        return apiCall { SjgjRetrofitClient.service.profile(user) }
    }

}
