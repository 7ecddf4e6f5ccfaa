/*
 * Requests a new study plan off the main thread and publishes either the created plan or the error
 * message as LiveData.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords.vocabularyselect

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.bean.CreatePlanEntity
import com.evdalio.sjgj.bjsjgj.model.repository.VocaularyQuantityRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VocaularyQuantityViewModel  : BaseViewModel() {
    private val repository by lazy { VocaularyQuantityRepository() }

    var vocabularyPlanCreate: MutableLiveData<CreatePlanEntity> = MutableLiveData()

    //创建学习计划
    fun createPlan(typeId: Int, perDayCount: Int){

        launch {
            // Runs the repository request on the IO dispatcher, then resumes in the launching
            // context.
            val response = withContext(Dispatchers.IO) {
                repository.createPlan(typeId, perDayCount)
            }
            // Setting value rather than postValue requires this line to run on the main thread.
            executeResponse(response, { vocabularyPlanCreate.value = response.data }, {mErrorMsg.value=response.msg})
        }
    }
}
