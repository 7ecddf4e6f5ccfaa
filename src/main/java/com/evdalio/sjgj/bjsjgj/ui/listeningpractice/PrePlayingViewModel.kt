/*
 * Loads a media or knowledge item's detail through the repository on Dispatchers.IO, then
 * executeResponse's first callback publishes the data to one shared LiveData and its second
 * publishes the message to mErrorMsg.
 */
package com.evdalio.sjgj.bjsjgj.ui.listeningpractice

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.repository.PrePlayingRepository
import com.evdalio.sjgj.bjsjgj.service.PlayEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PrePlayingViewModel : BaseViewModel() {

    /**
     * Both detail calls write here, so an observer sees whichever response arrives last.
     */
    var detailEntity = MutableLiveData<PlayEntity>()

    private val repository by lazy {  PrePlayingRepository() }


    fun mediaDetail(courseid : String,id : String){
        launch {
            // The LiveData writes below run after withContext returns, outside the IO dispatcher.
            val result = withContext(Dispatchers.IO) {repository.mediaDetail(courseid,id)}

            executeResponse(result, {
                detailEntity.value = result.data
            }, {
                mErrorMsg.value = result.msg
            })
        }
    }



    /**
     * Same flow as mediaDetail, with iffree forwarded to the repository instead of courseid.
     */
    fun knowledgeDetail(iffree : String,id : String){
        launch {
            val result = withContext(Dispatchers.IO) {repository.knowledgeDetail(iffree,id)}

            executeResponse(result, {
                detailEntity.value = result.data
            }, {
                mErrorMsg.value = result.msg
            })
        }
    }
}
