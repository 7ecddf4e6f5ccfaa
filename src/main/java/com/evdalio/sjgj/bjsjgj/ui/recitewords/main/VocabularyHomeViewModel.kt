/*
 * Fetches recite-words data and sends swipe and collection requests through
 * VocabularyHomeRepository, publishing each outcome through LiveData. Every public method follows
 * one path: launch a coroutine, run the repository call on Dispatchers.IO, then pass the response
 * to executeResponse with a success lambda that sets one LiveData and a failure lambda that puts
 * response.msg in mErrorMsg. leftSwipe and rightSwipe both write swipeResponse, so an observer
 * cannot tell which swipe produced a value.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords.main

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.bean.ReciteWordsEntity
import com.evdalio.sjgj.bjsjgj.model.bean.SwipeEntity
import com.evdalio.sjgj.bjsjgj.model.repository.VocabularyHomeRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VocabularyHomeViewModel : BaseViewModel(){
    /**
     * The repository is built on the first request, not when the view model is created.
     */
    private val repository: VocabularyHomeRepository by lazy { VocabularyHomeRepository() }

    val reciteWordsResponse = MutableLiveData<ReciteWordsEntity>()
    val swipeResponse = MutableLiveData<SwipeEntity>()
    /**
     * Receives the response message rather than data, since a collect or cancel call has no
     * payload used here.
     */
    val collectionResponse = MutableLiveData<String>()

    fun reciteWords() {
        launch {
            // The repository call runs on the IO dispatcher, and the LiveData is set after
            // withContext returns to the coroutine's own context.
            val response = withContext(Dispatchers.IO) {
                repository.reciteWords()
            }
            executeResponse(response, {
                reciteWordsResponse.value = response.data
            }, {
                mErrorMsg.value = response.msg
            })
        }
    }
    fun leftSwipe(reciteId: Int) {
        launch {
            val response = withContext(Dispatchers.IO) {
                repository.leftSwipe(reciteId)
            }
            executeResponse(response, {
                swipeResponse.value = response.data
            }, {
                mErrorMsg.value = response.msg
            })
        }
    }
    fun rightSwipe(reciteId: Int) {
        launch {
            val response = withContext(Dispatchers.IO) {
                repository.rightSwipe(reciteId)
            }
            executeResponse(response, {
                swipeResponse.value = response.data
            }, {
                mErrorMsg.value = response.msg
            })
        }
    }
    fun collectVocab(wordId: Int, collected: Boolean) {
        launch {
            val response = withContext(Dispatchers.IO) {
                // The collected flag picks the call: collectVocab(5, true) cancels word 5's
                // collection, and collectVocab(5, false) collects it.
                if (collected) repository.cancelCollection(wordId) else repository.collectVocab(wordId)
            }
            executeResponse(response, {
                collectionResponse.value = response.msg
            }, {
                mErrorMsg.value = response.msg
            })
        }
    }
}
