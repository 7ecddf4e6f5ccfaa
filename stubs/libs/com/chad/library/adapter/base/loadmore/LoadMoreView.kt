// Stands in for BaseRecyclerViewAdapterHelper 2.x's LoadMoreView: the load-more footer's layout and
// its loading, failed and end views, one of which shows at a time.
package com.chad.library.adapter.base.loadmore

import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

abstract class LoadMoreView {
    internal var status = STATUS_DEFAULT

    @LayoutRes
    abstract fun getLayoutId(): Int

    @IdRes
    protected abstract fun getLoadingViewId(): Int

    @IdRes
    protected abstract fun getLoadFailViewId(): Int

    @IdRes
    protected abstract fun getLoadEndViewId(): Int

    /** Shows the view of the current status in the footer [view]. */
    internal fun convert(view: View) {
        view.findViewById<View>(getLoadingViewId()).visibility =
            if (status == STATUS_DEFAULT || status == STATUS_LOADING) View.VISIBLE else View.GONE
        view.findViewById<View>(getLoadFailViewId()).visibility = if (status == STATUS_FAIL) View.VISIBLE else View.GONE
        view.findViewById<View>(getLoadEndViewId()).visibility = if (status == STATUS_END) View.VISIBLE else View.GONE
    }

    internal companion object {
        // DEFAULT: the next bind of the footer asks for more.
        const val STATUS_DEFAULT = 1
        const val STATUS_LOADING = 2
        const val STATUS_FAIL = 3
        const val STATUS_END = 4
    }
}
