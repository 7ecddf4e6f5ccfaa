/*
 * Fetches one page of not-mastered vocabulary on the IO dispatcher, then either publishes the page
 * to notMasteredResponse or puts the response message into mErrorMsg.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.bean.Page
import com.evdalio.sjgj.bjsjgj.model.bean.Vocabulary
import com.evdalio.sjgj.bjsjgj.model.repository.NotMasteredRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NotMasteredViewModel : BaseViewModel() {


    private val repository by lazy {
        NotMasteredRepository()
    }

    val notMasteredResponse = MutableLiveData<Page<List<Vocabulary>>>()

    fun getNotMastered(page:Int)
    {
        launch {
            // The repository call runs on IO, and withContext resumes in the launching context
            // before either LiveData is set.
            val result = withContext(Dispatchers.IO) {
                repository.getNotMastered(page)
            }
            // executeResponse decides which of the two lambdas runs for this result.
            executeResponse(result,
                {
                    notMasteredResponse.value=result.data
                }, {
                    mErrorMsg.value = result.msg
                })
        }
    }
}
