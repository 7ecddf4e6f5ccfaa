/*
 * Shows one text row per item, with the text taken from a label function. One adapter class serves
 * both the main-type list here and the sub-plan list.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords.vocabularyselect

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.evdalio.sjgj.bjsjgj.model.bean.WordPlanEntity

/**
 * One text row per item; getItem gives the item itself.
 */
open class PlanListAdapter<T>(context: Context, list: List<T>, private val label: (T) -> String) :
    ArrayAdapter<T>(context, android.R.layout.simple_list_item_1, list) {

    /**
     * Reuses the TextView that ArrayAdapter builds for simple_list_item_1 and overwrites its
     * toString text with the label.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        (super.getView(position, convertView, parent) as TextView).apply { text = label(getItem(position)!!) }
}

/**
 * One row per main word-plan type.
 */
class VocabularyAdapter(list: MutableList<WordPlanEntity>, context: Context) :
    PlanListAdapter<WordPlanEntity>(context, list, { it.mainType })
