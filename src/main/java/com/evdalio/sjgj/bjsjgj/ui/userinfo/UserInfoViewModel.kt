/*
 * Sends a face image upload and a profile update to the repository and reports each result to the
 * UI through LiveData. Each call runs the repository on the IO dispatcher inside the base class's
 * launch. executeResponse then routes the result either to that operation's response field or to
 * mErrorMsg.
 */
package com.evdalio.sjgj.bjsjgj.ui.userinfo

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.bean.User
import com.evdalio.sjgj.bjsjgj.model.repository.UserInfoRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class UserInfoViewModel : BaseViewModel() {
    /**
     * The repository is created lazily, on the first upload or profile call.
     */
    val repository by lazy { UserInfoRepository() }

    var uploadFaceResponse: MutableLiveData<String> =
        MutableLiveData<String>()
    
    var profileResponse: MutableLiveData<String> =
        MutableLiveData<String>()
    
    
    
    fun uploadface(file: MultipartBody.Part){
        launch {
            val result = withContext(Dispatchers.IO) {
                repository.uploadface(file)
            }
            executeResponse(result, {
                uploadFaceResponse.value = result.data
            },{
                mErrorMsg.value = result.msg
            

            })
        }
    }
    
    
    fun profile( user : User){
        launch {
            val result = withContext(Dispatchers.IO) {
                repository.profile(user)
            }
            executeResponse(result, {
                // Unlike uploadface, success here publishes the response's msg rather than its
                // data.
                profileResponse.value = result.msg
            },{
                mErrorMsg.value = result.msg
            
            
            })
        }
    }
    
}
