/*
 * Carries a phone number, captcha and new password together as one immutable value.
 */
package com.evdalio.sjgj.bjsjgj.ui.forgetpwd.request

data class UpdatePwdRB(
    val phone: String,
    val captcha: String,
    val newPwd : String
)
