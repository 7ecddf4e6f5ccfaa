/*
 * Binds a book to a card by passing its serial number, card id and password to the service inside
 * apiCall.
 */
package com.evdalio.sjgj.bjsjgj.model.repository

import com.evdalio.sjgj.bjsjgj.model.api.BaseRepository
import com.evdalio.sjgj.bjsjgj.model.api.SjgjRetrofitClient

class BookRegistrationRepository : BaseRepository() {

    //绑定
    suspend fun bindBook(serialNumber: String, cardid: String, password: String) =
        apiCall { SjgjRetrofitClient.service.bindbook(serialNumber, cardid, password) }
}
