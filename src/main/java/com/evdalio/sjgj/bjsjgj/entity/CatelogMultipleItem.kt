/*
 * Wraps one `VideoLesson` for a multi-type list adapter, tagging it as a chapter row or a catalog
 * row through the item type passed at construction.
 */
package com.evdalio.sjgj.bjsjgj.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.evdalio.sjgj.bjsjgj.model.bean.VideoLesson

class CatelogMultipleItem(lesson: VideoLesson, private val itemType: Int) : MultiItemEntity {

    override fun getItemType(): Int = itemType

    var videoLesson: VideoLesson? = null


    companion object {
        val TYPE_CHAPTER = 1
        val TYPE_CATELOG = 2
    }


    init {
        this.videoLesson = lesson
    }
}
