/*
 * Fetches one page of mastered vocabulary from MasteredRepository, then lets executeResponse route
 * the result either to observers through masteredResponse or, through its second callback, the
 * message to the inherited mErrorMsg.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.bean.Page
import com.evdalio.sjgj.bjsjgj.model.bean.Vocabulary
import com.evdalio.sjgj.bjsjgj.model.repository.MasteredRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MasteredViewModel : BaseViewModel() {

    /**
     * Built on first use, which is the first getMastered call.
     */
    private val repository: MasteredRepository by lazy { MasteredRepository() }

    val masteredResponse: MutableLiveData<Page<List<Vocabulary>>> = MutableLiveData()

    fun getMastered(page: Int) {
        launch {
            // Runs the repository call on the IO dispatcher; the callbacks below run after it
            // returns, in the launch block's context.
            val result = withContext(Dispatchers.IO) {
                repository.getMastered(page)
            }
            executeResponse(result, {
                masteredResponse.value = result.data
            }, {
                mErrorMsg.value = result.msg
            })
        }
    }

}
