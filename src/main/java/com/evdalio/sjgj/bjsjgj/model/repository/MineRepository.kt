/*
 * Wraps the personal info, message and sign-in requests as suspend functions, each passing its
 * SjgjRetrofitClient.service call to the inherited apiCall and returning that SjgjResponse.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient
import com.evdalio.sjgj.bjsjgj.model.bean.SjgjResponse
import com.evdalio.sjgj.bjsjgj.model.bean.UcMessage
import com.evdalio.sjgj.bjsjgj.model.bean.UcSign
import com.evdalio.sjgj.bjsjgj.model.bean.UserIndexEntity

class MineRepository : BaseRepository() {

    /**
     * 获取个人信息
     */
    suspend fun getUserIndex(): SjgjResponse<UserIndexEntity> = apiCall { SjgjRetrofitClient.service.getUserIndex() }

    /**
     * 获取消息列表
     */
    suspend fun getMessage(): SjgjResponse<List<UcMessage>> = apiCall { SjgjRetrofitClient.service.getMessage() }

    /**
     * Returns a single Int message id, fetched by its own request apart from the message list.
     */
    suspend fun getMessageId(): SjgjResponse<Int> = apiCall { SjgjRetrofitClient.service.getMessageId() }

    /**
     * 获取是否签到
     */
    suspend fun getIsSign(): SjgjResponse<UcSign> = apiCall { SjgjRetrofitClient.service.getIsSign() }

    /**
     * Sends the sign request and yields the same UcSign type that getIsSign returns.
     */
    suspend fun sign(): SjgjResponse<UcSign> = apiCall { SjgjRetrofitClient.service.sign() }
}
