package com.evdalio.sjgj.bjsjgj.ui.recitewords.vocabularyselect

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.evdalio.sjgj.bjsjgj.model.bean.SubPlanEntity

/**
 * One row per sub plan of a main type.
 */
class SubAdapter(private val list: MutableList<SubPlanEntity>, private val context: Context) : BaseAdapter() {
    override fun getCount(): Int = list.size

    override fun getItem(position: Int): SubPlanEntity = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)
        (view as TextView).text = list[position].subType
        return view
    }
}
