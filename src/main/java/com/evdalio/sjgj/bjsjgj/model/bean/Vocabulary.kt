package com.evdalio.sjgj.bjsjgj.model.bean

import java.io.Serializable

/**
 * 词汇
 */
data class Vocabulary(
        val reciteId: Int,
        val planId: Int,
        val wordId: Int,
        val reciteCount: Int,
        var leftCount: Int,
        val rightCount: Int,
        val updateDay: Int,
        val word: String,
        val typeId: Int,
        val britishPronunciation: String,
        val britishPronunciationMp3: String,
        val americanPronunciation: String,
        val americanPronunciationMp3: String,
        val exampleSentence: String,
        val conciseExplanationEx: String,
        val conciseExplanation: String,
        val oxfordDictionary: String,
        val langwenExplanation: String,
        val videoExplanation: String,

        var collected: Boolean,
        var isReturned: Boolean = false
) : Serializable
