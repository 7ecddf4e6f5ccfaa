/*
 * Row model for a multi-type plan list: a title row carries only a title, a common row carries a
 * list of `VocPlanEntity`, and `getItemType` returns the type the constructor received.
 */
package com.evdalio.sjgj.bjsjgj.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.evdalio.sjgj.bjsjgj.model.bean.VocPlanEntity

class PlanMultipleItem : MultiItemEntity {
    override fun getItemType(): Int = _itemType
    private var _itemType: Int
    var title: String? = null
    var plans: List<VocPlanEntity>? = null
    var type: Int? = null

    constructor(typeTitle: Int, title: String) {
        _itemType = typeTitle
        this.title = title
    }

    constructor(typeCommon: Int, commonData: List<VocPlanEntity>) {
        _itemType = typeCommon
        plans = commonData
    }

    companion object {
        /**
         * Callers pass these constants as the first constructor argument; neither constructor
         * checks that the value matches its overload.
         */
        val TYPE_COMMON = 1
        val TYPE_TITLE = 2

    }
}
