/*
 * Unwraps a suspending API call, throwing NullPointerException when the call yields null.
 */
package com.evdalio.sjgj.bjsjgj.model.api

import com.evdalio.sjgj.bjsjgj.model.bean.SjgjResponse

open class BaseRepository {
    suspend fun<T : Any> apiCall(call:suspend ()->SjgjResponse<T>?):SjgjResponse<T>{
        return call.invoke()!!
    }

}
