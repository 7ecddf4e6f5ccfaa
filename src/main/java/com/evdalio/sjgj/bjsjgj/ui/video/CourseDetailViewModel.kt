/*
 * Fetches one course's details by id: the repository call runs on Dispatchers.IO, then
 * executeResponse sends the data to courseDetailResponse or the message to mErrorMsg.
 */
package com.evdalio.sjgj.bjsjgj.ui.video

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.bean.CourseDetail
import com.evdalio.sjgj.bjsjgj.model.repository.CourseDetailRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CourseDetailViewModel:BaseViewModel() {

    private val repository: CourseDetailRepository by lazy {
        CourseDetailRepository()
    }

    var courseDetailResponse = MutableLiveData<CourseDetail>()

    fun courseDetail(id:String){
        launch {
            // withContext returns to the launching coroutine's context, so the LiveData writes
            // below happen there rather than on an IO thread.
            val response = withContext(Dispatchers.IO){
                repository.courseDetail(id)
            }

            executeResponse(response,{
                courseDetailResponse.value = response.data
            },{
                mErrorMsg.value = response.msg
            })
        }
    }
}
