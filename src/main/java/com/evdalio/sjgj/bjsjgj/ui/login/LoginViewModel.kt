/*
 * Hashes the password, runs the login request on the IO dispatcher and passes the result to
 * executeResponse, whose two callbacks publish either the returned user to loginUser or the
 * response message to mErrorMsg.
 */
package com.evdalio.sjgj.bjsjgj.ui.login

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.tellevel.androidutilktx.ext.Md5Utils
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.bean.User
import com.evdalio.sjgj.bjsjgj.model.repository.LoginRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginViewModel : BaseViewModel() {

    private val repository by lazy { LoginRepository() }

    val loginUser = MutableLiveData<User>()

    fun login(username: String, password: String) {
        // Only this digest, not the raw password, is passed to the repository.
        val psw = Md5Utils.doubleMd5Encrypt(password)
        launch {
            val result = withContext(Dispatchers.IO) { repository.login(username, psw) }
            executeResponse(result,
                { loginUser.value = result.data },
                { mErrorMsg.value = result.msg })
        }
    }
}
