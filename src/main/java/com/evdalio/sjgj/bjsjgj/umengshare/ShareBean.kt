/*
 * Immutable share payload: text, icon, link, snsType and snsName strings.
 */
package com.evdalio.sjgj.bjsjgj.umengshare

data class ShareBean(val title: String, val desc: String, val icon: String,
                     val link: String, val snsType: String, val snsName: String)
