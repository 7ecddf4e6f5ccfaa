/*
 * Creates a vocabulary study plan. createPlan runs the repository request on the IO dispatcher
 * inside launch, then hands the response to executeResponse, which routes it to one of two
 * targets: vocabularyPlanCreate receives the returned data, and mErrorMsg receives the response
 * message.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.bean.CreatePlanEntity
import com.evdalio.sjgj.bjsjgj.model.repository.SelectVocQuantityRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SelectVocQuantityViewModel : BaseViewModel() {
    val repository: SelectVocQuantityRepository by lazy {
        SelectVocQuantityRepository()
    }

    var vocabularyPlanCreate: MutableLiveData<CreatePlanEntity> = MutableLiveData()

    /**
     * Each call launches its own request, and nothing here cancels or merges an earlier one.
     */
    fun createPlan(typeId: Int, perDayCount: Int) {
        launch {
            val response = withContext(
                Dispatchers.IO
            ) //在IO线程执行的代码块
            {
                repository.createPlan(typeId, perDayCount)
            }
            executeResponse(response, {
                vocabularyPlanCreate.value = response.data
            }, {
                mErrorMsg.value = response.msg
            })
        }
    }
}
