/*
 * Sends the book-binding request off the main thread and reports the outcome through LiveData:
 * submitResponse gets the returned data on success, and mErrorMsg gets the message otherwise.
 */
package com.evdalio.sjgj.bjsjgj.ui.bookRegistration

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.repository.BookRegistrationRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BookRegistrationViewModel : BaseViewModel() {

    var submitResponse: MutableLiveData<String> = MutableLiveData()
    /**
     * The repository is created on the first bookBind call and then reused.
     */
    private val repository: BookRegistrationRepository by lazy {
        BookRegistrationRepository()
    }

    fun bookBind(serialNumber: String, cardid: String, password: String) {
        launch {
            // Only the repository call moves to the IO dispatcher.
            val result = withContext(Dispatchers.IO) {
                repository.bindBook(serialNumber, cardid, password)
            }
            result.executeResponse({
                submitResponse.value = result.data
            }, {
                mErrorMsg.value = result.msg
            })
        }
    }
}
