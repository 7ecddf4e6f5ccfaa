/*
 * Searches by keyword through SearchRepository and publishes the outcome as LiveData: data goes to
 * searchResult, or the response message goes to the inherited mErrorMsg.
 */
package com.evdalio.sjgj.bjsjgj.ui.search

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.bean.SearchEntity
import com.evdalio.sjgj.bjsjgj.model.repository.SearchRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SearchViewModel : BaseViewModel() {

    val repository by lazy { SearchRepository() }

    var searchResult = MutableLiveData<SearchEntity>()

    /**
     * 查询关键字
     */
    fun search(key: String) {
        launch {
            // Only the repository call runs on Dispatchers.IO; the LiveData writes below happen
            // after withContext returns, back in launch's context.
            val response = withContext(Dispatchers.IO) {
                repository.search(key)
            }
            response.executeResponse({
                searchResult.value = response.data
            }, {
                mErrorMsg.value = response.msg
            })
        }
    }

}
