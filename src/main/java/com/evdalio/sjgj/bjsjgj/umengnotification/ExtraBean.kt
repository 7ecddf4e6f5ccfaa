/*
 * Holds one url string, which MIPushBean keeps as its extra.
 */
package com.evdalio.sjgj.bjsjgj.umengnotification

data class ExtraBean(val url: String)
