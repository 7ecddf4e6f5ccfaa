// Stands in for BaseRecyclerViewAdapterHelper 2.x's BaseViewHolder: view lookup and the chained
// setters the app's adapters call.
package com.chad.library.adapter.base

import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun <T : View> getView(@IdRes viewId: Int): T = itemView.findViewById(viewId)

    fun setText(@IdRes viewId: Int, value: CharSequence?): BaseViewHolder {
        getView<TextView>(viewId).text = value
        return this
    }

    fun setOnClickListener(@IdRes viewId: Int, listener: View.OnClickListener): BaseViewHolder {
        getView<View>(viewId).setOnClickListener(listener)
        return this
    }
}
