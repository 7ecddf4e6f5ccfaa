/*
 * Wraps four server requests as suspend functions: each hands apiCall, inherited from
 * BaseRepository, a lambda that calls the shared SjgjRetrofitClient.service and returns the typed
 * SjgjResponse that apiCall produces. The class keeps no state, so the methods need no call order,
 * but each must be called from a coroutine.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient
import com.evdalio.sjgj.bjsjgj.model.bean.SjgjResponse
import com.evdalio.sjgj.bjsjgj.model.bean.TerminalInfoEntity
import com.evdalio.sjgj.bjsjgj.model.bean.User
import com.evdalio.sjgj.bjsjgj.model.bean.VersionEntity
import com.evdalio.sjgj.bjsjgj.model.bean.VersionResponseEntity

class MainRepository : BaseRepository() {

    suspend fun uploadTerminal(terminalInfo: TerminalInfoEntity): SjgjResponse<String> {
        return apiCall {
            SjgjRetrofitClient.service.uploadTerminal(terminalInfo)
        }
    }

    suspend fun getUserInfo(): SjgjResponse<User> {
        return apiCall {
            SjgjRetrofitClient.service.getUserInfo()
        }
    }

    /**
     * The Kotlin name checkUpdate forwards to the service method spelled checkupdate, passing the
     * VersionEntity through unchanged.
     */
    suspend fun checkUpdate(versionEntity: VersionEntity): SjgjResponse<VersionResponseEntity> {
        return apiCall {
            SjgjRetrofitClient.service.checkupdate(versionEntity)
        }
    }

    suspend fun cancelAccount(): SjgjResponse<String> {
        return apiCall {
            SjgjRetrofitClient.service.cancelaccount()
        }
    }
}
