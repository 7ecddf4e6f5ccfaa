package com.tellevel.androidutilktx.ext

import java.security.MessageDigest

object Md5Utils {

    /**
     * The MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
     */
    fun string2MD5(inStr: String): String =
        MessageDigest.getInstance("MD5").digest(inStr.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }

    fun doubleMd5Encrypt(str: String): String = string2MD5(string2MD5(str))
}
