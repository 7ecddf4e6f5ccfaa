/*
 * Combines display type, ExtraBean and BodyBean into one Serializable record.
 */
package com.evdalio.sjgj.bjsjgj.umengnotification

import java.io.Serializable

data class MIPushBean(val display_type: String, val extra: ExtraBean, val body: BodyBean) : Serializable
