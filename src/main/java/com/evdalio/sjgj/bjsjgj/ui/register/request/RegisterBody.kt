/*
 * Immutable value bundling mobile, password and code strings; equality compares all three.
 */
package com.evdalio.sjgj.bjsjgj.ui.register.request

data class RegisterBody(val mobile: String,val password: String,val code: String)
