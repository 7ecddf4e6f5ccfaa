/*
 * Loads vocabulary plans and creates new ones through VocabularyPlanRepository, running each
 * request on the IO dispatcher. executeResponse gets two lambdas for each result: one puts the
 * data into planListResponse or vocabularyPlanCreate, and the other puts the result's msg into
 * mErrorMsg, which observers also watch.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords.plan

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.bean.CreatePlanEntity
import com.evdalio.sjgj.bjsjgj.model.bean.Page
import com.evdalio.sjgj.bjsjgj.model.bean.VocPlanEntity
import com.evdalio.sjgj.bjsjgj.model.repository.VocabularyPlanRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MyVocabularyPlanViewModel : BaseViewModel() {

    /**
     * The repository is built lazily, on the first call to planList or createPlan.
     */
    private val repository: VocabularyPlanRepository by lazy {
        VocabularyPlanRepository()
    }

    var planListResponse: MutableLiveData<Page<List<VocPlanEntity>>> = MutableLiveData()
    var vocabularyPlanCreate: MutableLiveData<CreatePlanEntity> = MutableLiveData()

    fun planList() {
        launch {
            val result = withContext(Dispatchers.IO) {
                repository.planList()
            }
            // This runs after withContext returns, outside the IO block, because LiveData's value
            // setter must be called on the main thread.
            executeResponse(result, {
                planListResponse.value = result.data
            }, {
                mErrorMsg.value = result.msg
            })
        }
    }

    fun createPlan(typeId: Int) {
        launch {
            val result = withContext(Dispatchers.IO) {
                repository.createPlan(typeId)
            }
            executeResponse(result, {
                vocabularyPlanCreate.value = result.data
            }, {
                mErrorMsg.value = result.msg
            })
        }
    }
}
