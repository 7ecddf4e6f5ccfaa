package com.evdalio.sjgj.bjsjgj.model.bean

import java.io.Serializable

/**
 * 检查版本更新的参数结构
 */
class VersionEntity(
    var appid: String = "sjgj",//appid
    var appplat: String = "android",//平台名称
    var appchannel: String = "official",//渠道名称
    var appversion: Int = 0//版本号
) : Serializable
