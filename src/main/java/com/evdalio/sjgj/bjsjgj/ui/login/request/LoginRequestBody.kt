/*
 * Holds the username and password sent together as one login request.
 */
package com.evdalio.sjgj.bjsjgj.ui.login.request

data class LoginRequestBody(val username: String, val password: String)
