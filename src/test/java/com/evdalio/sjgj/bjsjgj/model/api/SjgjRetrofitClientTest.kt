package com.evdalio.sjgj.bjsjgj.model.api

import com.tellevel.androidutilktx.ext.Md5Utils
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.model.repository.LoginRepository
import com.evdalio.sjgj.bjsjgj.model.repository.SearchRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class SjgjRetrofitClientTest : AppTest() {

    @Test
    fun signedGetAndFormPostAreAccepted() = runBlocking {
        // A GET with a query parameter, signed in the URL
        val found = SearchRepository().search("英语")
        assertEquals(found.msg, 0, found.code)
        assertEquals(true, found.data.courses.isNotEmpty())
        // A form post, sent as a signed JSON body
        val login = LoginRepository().login("13800000001", Md5Utils.doubleMd5Encrypt("12345678"))
        assertEquals(login.msg, 0, login.code)
        assertEquals("13800000001", login.data.mobile)
    }
}
