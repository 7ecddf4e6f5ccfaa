/*
 * Row model for a multi-type home list. Each constructor sets the row kind returned by
 * `getItemType` and fills only the fields that kind uses, leaving the rest null or zero. The
 * course and teacher constructors also pick a fixed mipmap icon, while the title constructor takes
 * its drawable from the caller.
 */
package com.evdalio.sjgj.bjsjgj.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.model.bean.FamousTeacher
import com.evdalio.sjgj.bjsjgj.model.bean.QualityCourse

class HomeMultipleItem : MultiItemEntity {
    override fun getItemType(): Int = _itemType
    private var _itemType: Int
    var title: String? = null

    var drawable: Int = 0

    var course: List<QualityCourse>? = null

    var teacher: List<FamousTeacher>? = null

    /**
     * Holds the `typeId` passed with a course row; it is separate from the adapter item type.
     */
    var type: Int? = null

    companion object {
        val TYPE_EMPTYVIEW = 0
        val TYPE_TITLE = 1
        val TYPE_TEACHER = 2
        val TYPE_COURSE = 3
    }

    constructor(typeEmptyview: Int) {
        this._itemType = typeEmptyview
    }

    constructor(typeEmptyview: Int, title: String, drawable: Int) {
        this._itemType = typeEmptyview
        this.title = title
        this.drawable = drawable
    }

    constructor(type: Int, course: List<QualityCourse>, typeId: Int?, title: String) {
        this._itemType = type
        this.course = course
        this.type = typeId
        this.title = title
        this.drawable = R.mipmap.quality_course
    }

    constructor(type: Int, teacher: List<FamousTeacher>, title: String) {
        this._itemType = type
        this.teacher = teacher
        this.title = title
        this.drawable = R.mipmap.famous_teacher
    }
}
