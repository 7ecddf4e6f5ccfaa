/*
 * Sends username and password unchanged to the service login call, wrapped in the inherited
 * apiCall.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient

class LoginRepository : BaseRepository() {

    suspend fun login(username: String, password: String) =apiCall {  SjgjRetrofitClient.service.login(username, password) }

}
