/*
 * Sends nickname/college updates and college-name lookups through ProfileRepository on the IO
 * dispatcher. executeResponse routes success into profileSuccess or procollegeSuccess, and failure
 * into mErrorMsg.
 */
package com.evdalio.sjgj.bjsjgj.ui.register

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.bean.College
import com.evdalio.sjgj.bjsjgj.model.repository.ProfileRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProfileViewModel : BaseViewModel() {

    /**
     * Built on first use, so a view model that never calls either method never creates a
     * repository.
     */
    private val repository: ProfileRepository by lazy { ProfileRepository() }

    val profileSuccess = MutableLiveData<String>()
    val procollegeSuccess = MutableLiveData<List<College>>()


    fun profile(nickname: String,college: String) {
        launch {

            val response = withContext(Dispatchers.IO) {
                repository.profile(nickname,college)
            }
            // Both branches publish response.msg, so observers tell success from failure only by
            // which LiveData fires.
            executeResponse(response, { profileSuccess.value = response.msg }, { mErrorMsg.value = response.msg })
        }

    }

    fun procollege(name: String) {
        launch {

            val response = withContext(Dispatchers.IO) {
                repository.procollege(name)
            }
            // On success only the college list is published, and the message is dropped.
            executeResponse(response, { procollegeSuccess.value = response.data }, { mErrorMsg.value = response.msg })
        }

    }
}
