/*
 * Fetches the word-plan list from the repository and exposes it as LiveData. Each getPlanSet call
 * runs the fetch on the IO dispatcher, then hands the result to executeResponse, which publishes
 * either the data or the message.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords.vocabularyselect

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.bean.WordPlanEntity
import com.evdalio.sjgj.bjsjgj.model.repository.VocabularySelectRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VocabularySelectViewModel : BaseViewModel() {
    /**
     * Built on first access, then reused.
     */
    val repository by lazy { VocabularySelectRepository() }

    var vocabularyResponse = MutableLiveData<List<WordPlanEntity>>()

    fun getPlanSet() {
        launch {
            // The fetch runs on the IO dispatcher.
            val result =
                withContext(Dispatchers.IO) { repository.typeset() }
            // The first lambda stores the result's data; the second copies its message into
            // mErrorMsg.
            executeResponse(result, {
                vocabularyResponse.value = result.data
            }, {
                mErrorMsg.value = result.msg
            })
        }
    }
}
