/*
 * Sends a star request for a course on the IO dispatcher and hands the outcome to observers: the
 * returned data goes to starResponse, and the response message goes to the inherited mErrorMsg.
 */
package com.evdalio.sjgj.bjsjgj.ui.video

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.repository.CourseIntroduceRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CourseIntroduceViewModel : BaseViewModel() {

    private val repository: CourseIntroduceRepository by lazy {
        CourseIntroduceRepository()
    }

    var starResponse: MutableLiveData<String> = MutableLiveData()

    fun star(courseid: Int) {
        launch {
            // withContext switches back to the coroutine's own context before returning, so both
            // LiveData assignments below happen outside the IO dispatcher.
            val response = withContext(Dispatchers.IO) {
                repository.star(courseid)
            }
            executeResponse(
               response,
                {
                    starResponse.value = response.data
                },
                {
                    mErrorMsg.value = response.msg
                })
        }
    }

}
