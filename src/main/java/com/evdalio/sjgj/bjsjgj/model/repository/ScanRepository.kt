/*
 * Sends a scanned code string to the server's scanQuery endpoint through the shared Retrofit
 * service and returns the QcodeResult response it yields.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient
import com.evdalio.sjgj.bjsjgj.model.bean.QcodeResult
import com.evdalio.sjgj.bjsjgj.model.bean.SjgjResponse

class ScanRepository : BaseRepository() {

    suspend fun scanQuery(qcode: String): SjgjResponse<QcodeResult> {
        return apiCall { SjgjRetrofitClient.service.scanQuery(qcode) }
    }

}
