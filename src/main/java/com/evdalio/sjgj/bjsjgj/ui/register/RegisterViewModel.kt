/*
 * Runs the registration screen's requests: each public method launches a coroutine, runs one
 * repository call on the IO dispatcher, then passes the result to executeResponse with a success
 * handler and a failure handler. Those handlers post into the LiveData fields. Failures go to
 * mErrorMsg, except in getValidateCodeCk, which posts them to captchaMsgFail.
 */
package com.evdalio.sjgj.bjsjgj.ui.register

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.tellevel.androidutilktx.ext.Md5Utils
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.bean.ImgCode
import com.evdalio.sjgj.bjsjgj.model.bean.User
import com.evdalio.sjgj.bjsjgj.model.repository.RegisterRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RegisterViewModel : BaseViewModel() {
    /**
     * Built on first use, so a view model that never sends a request never creates the repository.
     */
    private val repository by lazy { RegisterRepository() }

    val captchaMsg = MutableLiveData<String>()

    val registerSuccess = MutableLiveData<User>()

    val imgCodeSuccess = MutableLiveData<ImgCode>()

    val captchaMsgFail = MutableLiveData<String>()

    fun getValidateCode(phone: String) {
        launch {
            val result = withContext(Dispatchers.IO) {
                repository.reqCaptcha(phone)
            }
            executeResponse(result, { captchaMsg.value = result.msg },
                { result.msg.let { mErrorMsg.value = it } }
            )
        }


    }

    fun getValidateCodeCk(phone: String, ck: String, imgCode: String) {
        launch {
            val result = withContext(Dispatchers.IO) {
                repository.reqCaptchaCk(phone, ck,imgCode)
            }
            // Failures here go to captchaMsgFail rather than mErrorMsg, so observers can tell this
            // request's errors apart from the others.
            executeResponse(result, { captchaMsg.value = result.msg },
                { result.msg.let { captchaMsgFail.value = it } }
            )
        }


    }

    fun register(phone: String, password: String, code: String) {
        // The password is sent double-MD5 hashed
        val newPwd: String = Md5Utils.doubleMd5Encrypt(password)
        // The hash is made before launch, so only newPwd is sent to the repository, not the raw
        // password.
        launch {
            val result = withContext(Dispatchers.IO) {
                repository.register(phone, newPwd, code)
            }
            executeResponse(result, { registerSuccess.value = result.data },
                { result.msg.let { mErrorMsg.value = it } }
            )
        }


    }

    fun getImgCode() {
        launch {
            val result = withContext(Dispatchers.IO) {
                repository.imgCode()
            }
            executeResponse(result, { imgCodeSuccess.value = result.data },
                { result.msg.let { mErrorMsg.value = it } }
            )
        }
    }
}
