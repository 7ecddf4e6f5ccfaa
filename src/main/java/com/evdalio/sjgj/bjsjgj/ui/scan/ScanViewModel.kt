/*
 * Looks up a scanned QR code string through ScanRepository on the IO dispatcher, then lets
 * executeResponse route the response either to qcodeResult as data or to the inherited mErrorMsg
 * as its msg.
 */
package com.evdalio.sjgj.bjsjgj.ui.scan

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.bean.QcodeResult
import com.evdalio.sjgj.bjsjgj.model.repository.ScanRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ScanViewModel : BaseViewModel() {

    private val repository: ScanRepository by lazy { ScanRepository() }

    val qcodeResult = MutableLiveData<QcodeResult>()

    fun scanQuery(qrcode: String) {
        launch {
            // The repository call runs on Dispatchers.IO, and withContext returns its response to
            // the coroutine's own context before either LiveData value is set.
            val result = withContext(Dispatchers.IO) {
                repository.scanQuery(qrcode)
            }
            result.executeResponse({
                qcodeResult.value = result.data
            }, {
                mErrorMsg.value = result.msg
            })
        }
    }
}
