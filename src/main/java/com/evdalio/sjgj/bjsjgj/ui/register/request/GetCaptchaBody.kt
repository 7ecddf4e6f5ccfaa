/*
 * Immutable value holding one mobile string; instances with the same string compare equal.
 */
package com.evdalio.sjgj.bjsjgj.ui.register.request

data class GetCaptchaBody(val mobile: String)
