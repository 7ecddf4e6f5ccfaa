// Stands in for BaseRecyclerViewAdapterHelper 2.x's BaseMultiItemQuickAdapter: each item's
// getItemType() is its row's view type, with a layout registered by addItemType.
package com.chad.library.adapter.base

import android.util.SparseIntArray
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.entity.MultiItemEntity

abstract class BaseMultiItemQuickAdapter<T : MultiItemEntity, K : BaseViewHolder>(data: List<T>?) :
    BaseQuickAdapter<T, K>(0, data) {
    private val layouts = SparseIntArray()

    protected fun addItemType(type: Int, @LayoutRes layoutResId: Int) {
        layouts.put(type, layoutResId)
    }

    override fun getDefItemViewType(position: Int): Int = data[position].itemType

    override fun getLayoutId(viewType: Int): Int = layouts.get(viewType)
}
