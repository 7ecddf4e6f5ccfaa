package com.evdalio.sjgj.bjsjgj.widget

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.evdalio.sjgj.bjsjgj.R

/**
 * The list footer of the load-more states: loading, failed (tap to retry), no more items.
 */
class CustomLoadMoreView : LoadMoreView() {

    override fun getLayoutId(): Int = R.layout.view_custom_load_more

    override fun getLoadingViewId(): Int = R.id.load_more_loading_view

    override fun getLoadFailViewId(): Int = R.id.load_more_load_fail_view

    override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
}
