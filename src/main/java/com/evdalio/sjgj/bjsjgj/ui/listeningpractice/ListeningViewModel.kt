/*
 * Fetches a listening list for a given type and publishes it through LiveData. The repository call
 * runs on the IO dispatcher, and the result is then routed either to listeningResponse or to the
 * inherited mErrorMsg.
 */
package com.evdalio.sjgj.bjsjgj.ui.listeningpractice

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.bean.Page
import com.evdalio.sjgj.bjsjgj.model.repository.ListeningRepository
import com.evdalio.sjgj.bjsjgj.service.PlayEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ListeningViewModel : BaseViewModel() {


    /**
     * Created on first use, so the repository is only built once a list is actually requested.
     */
    val repository by lazy { ListeningRepository() }

    /**
     * Holds the page payload of the latest response for the screen to observe.
     */
    val listeningResponse = MutableLiveData<Page<List<PlayEntity>>>()

    /***
     * 获取列表
     */
    fun getListenListByType(type: Int) {
        launch {
            // The request is awaited here, so neither LiveData is touched until the call has
            // returned.
            val response = withContext(Dispatchers.IO) {
                repository.getListByType(type)
            }
            executeResponse(response, {
                listeningResponse.value = response.data
            }, {
                // The error text is taken from the same response object whose data would otherwise
                // have been published.
                mErrorMsg.value = response.msg
            })
        }
    }
}
