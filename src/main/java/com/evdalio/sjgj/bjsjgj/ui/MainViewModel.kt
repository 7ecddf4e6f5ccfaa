package com.evdalio.sjgj.bjsjgj.ui

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.bean.TerminalInfoEntity
import com.evdalio.sjgj.bjsjgj.model.bean.User
import com.evdalio.sjgj.bjsjgj.model.bean.VersionEntity
import com.evdalio.sjgj.bjsjgj.model.bean.VersionResponseEntity
import com.evdalio.sjgj.bjsjgj.model.repository.MainRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainViewModel : BaseViewModel() {

    /**
     * Created on first access, so the repository is built only when one of the three request
     * methods first runs.
     */
    val repository by lazy { MainRepository() }

    /**
     * Each LiveData here is written only from the success branch of its own request, while
     * failures are routed to the inherited mErrorMsg instead.
     */
    var uploadInfoSuccess: MutableLiveData<String> = MutableLiveData()

    var userInfoResponse: MutableLiveData<User> = MutableLiveData()

    var checkUpdateResponse: MutableLiveData<VersionResponseEntity> = MutableLiveData()


    fun uploadTerminal(terminalInfo: TerminalInfoEntity) {
        launch {
            // The repository call runs on the IO dispatcher, then withContext resumes in launch's
            // context, where LiveData.value can be set, since setValue must run on the main
            // thread.
            val result = withContext(Dispatchers.IO) {
                repository.uploadTerminal(terminalInfo)
            }
            // executeResponse chooses between the two lambdas from result; an upload publishes the
            // response's msg rather than its data.
            executeResponse(result, {
                uploadInfoSuccess.value = result.msg
            }, {
                mErrorMsg.value = result.msg
            })
        }
    }

    fun getUserInfo() {
        launch {
            val result = withContext(Dispatchers.IO) {
                repository.getUserInfo()
            }
            executeResponse(result, {
                userInfoResponse.value = result.data
            }, {
                mErrorMsg.value = result.msg
            })
        }
    }

    fun checkUpdate(versionEntity: VersionEntity) {
        launch {
            val result = withContext(Dispatchers.IO) {
                repository.checkUpdate(versionEntity)
            }
            executeResponse(result, {
                // Observers get the version response only when executeResponse takes the success
                // branch.
                checkUpdateResponse.value = result.data
            }, {
                mErrorMsg.value = ""
            })
        }
    }

}
