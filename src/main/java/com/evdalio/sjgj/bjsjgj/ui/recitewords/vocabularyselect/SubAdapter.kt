package com.evdalio.sjgj.bjsjgj.ui.recitewords.vocabularyselect

import android.content.Context
import com.evdalio.sjgj.bjsjgj.model.bean.SubPlanEntity

/**
 * One row per sub plan of a main type.
 */
class SubAdapter(list: MutableList<SubPlanEntity>, context: Context) :
    PlanListAdapter<SubPlanEntity>(context, list, { it.subType })
