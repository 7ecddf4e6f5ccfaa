/*
 * Runs the forgot-password flow: each method launches a coroutine and runs a repository call on
 * the IO dispatcher. It then passes the response to executeResponse, whose success or failure
 * callback sets a LiveData. Observers get results through captchaMsg, captchaMsgFail,
 * resetSuccess, imgCodeSuccess or the inherited mErrorMsg.
 */
package com.evdalio.sjgj.bjsjgj.ui.forgetpwd

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.tellevel.androidutilktx.ext.Md5Utils
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.bean.ImgCode
import com.evdalio.sjgj.bjsjgj.model.repository.ForgetPwdRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ForgetPwdViewModel : BaseViewModel() {
    private val repository by lazy { ForgetPwdRepository() }
    val captchaMsg = MutableLiveData<String>()
    val captchaMsgFail = MutableLiveData<String>()
    val resetSuccess = MutableLiveData<String>()
    val imgCodeSuccess = MutableLiveData<ImgCode>()


    fun reqCaptcha(phone: String) {
        launch(block = {
            val response = withContext(Dispatchers.IO) {
                repository.reqCaptcha(phone)
            }
            executeResponse(response, { captchaMsg.value = response.msg }, {
                mErrorMsg.value = response.msg
            })
        })
    }

    fun updatePwd(phone: String, code: String, newPwd: String) {
        // The new password is hashed with doubleMd5Encrypt before launching, so the repository
        // receives only the hashed value.
        val newP = Md5Utils.doubleMd5Encrypt(newPwd)
        launch(block = {
            val response = withContext(Dispatchers.IO) {
                repository.updatePwd(phone, code, newP)
            }
            executeResponse(response, { resetSuccess.value = response.msg }, {
                mErrorMsg.value = response.msg
            })
        })
    }

    /**
     * Unlike reqCaptcha, a failure here goes to captchaMsgFail instead of mErrorMsg, so a rejected
     * image code can be handled on its own. Success still shares captchaMsg.
     */
    fun getValidateCodeCk(phone: String, ck: String, imgCode: String) {
        launch(block = {
            val response = withContext(Dispatchers.IO) {
                repository.reqCaptchaCk(phone, ck, imgCode)
            }
            executeResponse(response, { captchaMsg.value = response.msg }, {
                captchaMsgFail.value = response.msg
            })
        })
    }

    fun getImgCode() {
        launch(block = {
            val response = withContext(Dispatchers.IO) {
                repository.imgCode()
            }
            executeResponse(response, { imgCodeSuccess.value = response.data }, {
                mErrorMsg.value = response.msg
            })
        })
    }
}
