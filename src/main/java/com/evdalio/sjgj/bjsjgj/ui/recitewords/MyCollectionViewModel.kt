/*
 * Loads one page of collected vocabulary and publishes it through collectionResponse, or sends the
 * result's message to mErrorMsg when executeResponse picks its second branch.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.bean.Page
import com.evdalio.sjgj.bjsjgj.model.bean.Vocabulary
import com.evdalio.sjgj.bjsjgj.model.repository.MyCollectionRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MyCollectionViewModel: BaseViewModel() {
    private val repository by lazy { MyCollectionRepository() }
    val collectionResponse = MutableLiveData<Page<List<Vocabulary>>>()
    fun getCollection(page: Int) {
        launch {
            // The repository call runs on the IO dispatcher, and the LiveData writes below happen
            // only after withContext returns to launch's context.
            val result = withContext(Dispatchers.IO) {
                repository.getCollection(page)
            }
            executeResponse(result, {
                collectionResponse.value = result.data
            }, {
                mErrorMsg.value = result.msg
            })
        }
    }
}
