/*
 * Fetches not-mastered vocabulary page by page, passing the page number unchanged to
 * getNotMasteredVocabulary through apiCall and returning a Page of Vocabulary lists inside
 * SjgjResponse.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient
import com.evdalio.sjgj.bjsjgj.model.bean.Page
import com.evdalio.sjgj.bjsjgj.model.bean.SjgjResponse
import com.evdalio.sjgj.bjsjgj.model.bean.Vocabulary

class NotMasteredRepository : BaseRepository() {

    /**
     * 未掌握的词库数据
     */
    suspend fun getNotMastered(page: Int): SjgjResponse<Page<List<Vocabulary>>> =
        apiCall { SjgjRetrofitClient.service.getNotMasteredVocabulary(page) }

}
