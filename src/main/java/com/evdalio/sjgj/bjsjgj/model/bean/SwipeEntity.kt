/*
 * Same counts, percentage and planName as ReciteWordsEntity, minus its word list and planId.
 */
package com.evdalio.sjgj.bjsjgj.model.bean

import java.io.Serializable

data class SwipeEntity(val masterCount:Int,val notMasteredCount: Int,
                       val incompleteCount: Int,val percentage: Int
                        ,val planName:String):Serializable
