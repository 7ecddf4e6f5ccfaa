/*
 * Fetches user-index data, a message list, a message id and sign status, and submits a sign
 * action. Each method runs one repository call on the IO dispatcher and posts the outcome to its
 * own LiveData. Every error path writes the response's msg into the shared mErrorMsg, so one
 * observer sees failures from all five requests.
 */
package com.torlavo.SJEDUCATION.ui.mine

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.bean.UcMessage
import com.evdalio.sjgj.bjsjgj.model.bean.UcSign
import com.evdalio.sjgj.bjsjgj.model.bean.UserIndexEntity
import com.evdalio.sjgj.bjsjgj.model.repository.MineRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MineViewModel : BaseViewModel() {
    /**
     * Lazy, so the repository is built on the first request, not when the view model is created.
     */
    private val repository: MineRepository by lazy { MineRepository() }
    val userIndexResponse = MutableLiveData<UserIndexEntity>()
    val ucMessage = MutableLiveData<List<UcMessage>>()
    val ucMessageId = MutableLiveData<Int>()
    /**
     * ucIsSign holds the status query and ucSign holds the sign action's reply; sharing the UcSign
     * type, they stay separate so observers can tell them apart.
     */
    val ucIsSign = MutableLiveData<UcSign>()
    val ucSign = MutableLiveData<UcSign>()
    fun getUserInfo() {
        launch {
            // withContext suspends until the repository call returns on the IO pool, then resumes
            // in launch's context for the LiveData assignment below.
            val result = withContext(Dispatchers.IO) {
                repository.getUserIndex()
            }
            result.executeResponse({ userIndexResponse.value = result.data }, { mErrorMsg.value = result.msg })
        }
    }

    fun getMessage() {
        launch {
            val result = withContext(Dispatchers.IO) {
                repository.getMessage()
            }
            result.executeResponse({ ucMessage.value = result.data }, { mErrorMsg.value = result.msg })
        }
    }

    fun getMessageId() {
        launch {
            val result = withContext(Dispatchers.IO) {
                repository.getMessageId()
            }
            result.executeResponse({ ucMessageId.value = result.data }, { mErrorMsg.value = result.msg })
        }
    }

    fun getIsSign() {
        launch {
            val result = withContext(Dispatchers.IO) {
                repository.getIsSign()
            }
            result.executeResponse({ ucIsSign.value = result.data }, { mErrorMsg.value = result.msg })
        }
    }

    /**
     * Nothing stops overlapping calls: each invocation sends its own request, and ucSign keeps
     * whichever reply completes last.
     */
    fun sign(){
        launch {
            val result = withContext(Dispatchers.IO) {
                repository.sign()
            }
            result.executeResponse({ ucSign.value = result.data }, { mErrorMsg.value = result.msg })
        }
    }
}
