/*
 * Suspending repository for the vocabulary home actions: it fetches the words to recite, records a
 * left or right swipe on a recite entry, and adds a word to or removes it from the collection.
 * Each method forwards one request on SjgjRetrofitClient.service through apiCall from
 * BaseRepository and returns the SjgjResponse that apiCall yields.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient
import com.evdalio.sjgj.bjsjgj.model.bean.ReciteWordsEntity
import com.evdalio.sjgj.bjsjgj.model.bean.SjgjResponse
import com.evdalio.sjgj.bjsjgj.model.bean.SwipeEntity

class VocabularyHomeRepository : BaseRepository() {

    suspend fun reciteWords(): SjgjResponse<ReciteWordsEntity> {
        return apiCall { SjgjRetrofitClient.service.reciteWords() }
    }

    /**
     * Both swipe calls are keyed by the recite entry id, while the collect and cancel calls below
     * take a word id instead.
     */
    suspend fun leftSwipe(reciteId: Int): SjgjResponse<SwipeEntity> {
        return apiCall { SjgjRetrofitClient.service.leftSwipe(reciteId) }
    }

    suspend fun rightSwipe(reciteId: Int): SjgjResponse<SwipeEntity> {
        return apiCall { SjgjRetrofitClient.service.rightSwipe(reciteId) }
    }

    suspend fun collectVocab(wordId: Int): SjgjResponse<String> {
        return apiCall { SjgjRetrofitClient.service.collect(wordId) }
    }

    suspend fun cancelCollection(wordId: Int): SjgjResponse<String> {
        return apiCall { SjgjRetrofitClient.service.cancelCollection(wordId) }
    }
}
