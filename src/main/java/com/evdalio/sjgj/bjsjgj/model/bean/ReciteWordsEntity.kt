package com.evdalio.sjgj.bjsjgj.model.bean

import java.io.Serializable

//单词
data class ReciteWordsEntity(
        val wordReciteVoList:MutableList<Vocabulary>,
        val masterCount: Int,
        val notMasteredCount: Int,
        val incompleteCount: Int,
        val percentage: Int,
        val planName:String,
        val planId:Int
):Serializable
