/*
 * Mutable, Serializable holder of device details; every property starts null, so readers must
 * handle any field left unset.
 */
package com.evdalio.sjgj.bjsjgj.model.bean

import java.io.Serializable

//手机信息
class TerminalInfoEntity : Serializable {

    var brand: String? = null
    var mipushid: String? = null
    var model: String? = null
    var os: String? = null
    var platform: String? = null
    var pushid: String? = null
    var version: String? = null
}
