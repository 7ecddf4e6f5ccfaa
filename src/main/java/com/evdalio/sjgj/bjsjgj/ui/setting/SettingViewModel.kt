/*
 * Cancels the account through the repository and reports the outcome as LiveData: a success
 * string, or the result's message in the inherited error LiveData.
 */
package com.evdalio.sjgj.bjsjgj.ui.setting

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.repository.MainRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SettingViewModel : BaseViewModel() {

    val repository  by lazy { MainRepository() }
    var cancelAccountResponse= MutableLiveData<String>()

    fun cancelAccount(){
        launch {
            // The repository call runs on the IO dispatcher, and executeResponse then runs back on
            // the launch coroutine's context.
            val result = withContext(Dispatchers.IO) { repository.cancelAccount() }
            executeResponse(result = result,success = {
                cancelAccountResponse.value = "success"
            }, error = {
                mErrorMsg.value = result.msg
            })
        }
    }
}
