/*
 * Fetches the listening type page from the repository on the IO dispatcher, then passes the result
 * to executeResponse, whose first callback publishes its data to listTypeResponse and whose second
 * publishes its msg to mErrorMsg.
 */
package com.evdalio.sjgj.bjsjgj.ui.listeningpractice

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.bean.ListenTypeEntity
import com.evdalio.sjgj.bjsjgj.model.bean.Page
import com.evdalio.sjgj.bjsjgj.model.repository.ListeningPracticeRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ListeningPracticeViewModel : BaseViewModel() {

    /**
     * The repository is built lazily, on the first getListType call.
     */
    val repository : ListeningPracticeRepository by lazy { ListeningPracticeRepository() }
    val errorMsg = MutableLiveData<String>()
    val listTypeResponse = MutableLiveData<Page<List<ListenTypeEntity>>>()

    fun getListType() {
        launch {
            // Only the repository call runs on IO, and the LiveData writes happen after
            // withContext returns.
            val result = withContext(Dispatchers.IO){
                repository.getListenType()
            }
            result.executeResponse({
                listTypeResponse.value = result.data
             },{
                mErrorMsg.value = result.msg
            })
        }
    }
}
