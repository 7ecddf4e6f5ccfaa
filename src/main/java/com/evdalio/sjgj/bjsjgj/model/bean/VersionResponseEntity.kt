/*
 * Holds one app version record as an immutable value with read-only properties and no logic,
 * marked Serializable so Java serialization can write the whole object.
 */
package com.evdalio.sjgj.bjsjgj.model.bean

import java.io.Serializable

/**
 * Generated equals and hashCode compare all eleven constructor properties, id included.
 */
data class VersionResponseEntity(val id: Int,
                                 val appid: String,
                                 val appname: String,
                                 val applat: String,
                                 val appversion: String,
                                 val updatetitle: String,
                                 val updatemsg: String,
                                 val appchannel: String,
                                 val updateurl: String,
                                 val updatetype: Int,
                                 val ctime: String) : Serializable
