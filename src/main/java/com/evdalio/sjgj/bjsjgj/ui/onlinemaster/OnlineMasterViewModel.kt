/*
 * Fetches one teacher's detail by id off the main thread, then passes the result to
 * executeResponse: its first lambda publishes the data to teacherDetail, and its second publishes
 * the message to the inherited mErrorMsg.
 */
package com.evdalio.sjgj.bjsjgj.ui.onlinemaster

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.bean.TeacherDetailEntity
import com.evdalio.sjgj.bjsjgj.model.repository.OnlineMasterRepostiory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OnlineMasterViewModel : BaseViewModel() {

    /**
     * The repository is created on first access and reused for every later call.
     */
    val repository: OnlineMasterRepostiory by lazy {
        OnlineMasterRepostiory()
    }

    var teacherDetail=MutableLiveData<TeacherDetailEntity>()

    fun teacherDetail(id:String){
        launch {
            // withContext runs the repository call on Dispatchers.IO and then resumes on the
            // launching context, where LiveData.value must be set on the main thread.
            val result = withContext(Dispatchers.IO){
                repository.teacherDetail(id)
            }
            executeResponse(result,
                {
                    teacherDetail.value = result.data
                },
                {
                    mErrorMsg.value=result.msg
                }
            )
        }
    }

}
