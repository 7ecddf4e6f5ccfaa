/*
 * Shows a paged list of collected words with pull-to-refresh and load-more. onRefresh resets to
 * page 1 and sets the refresh layout to refreshing, while onLoadMoreRequested advances curPage and
 * disables pulling; the collectionResponse observer then uses the refreshing flag to choose
 * between replacing the list and appending to it. onError and onFail use the same flag to choose
 * between showing a whole-list placeholder view and a load-more failure that rolls curPage back.
 * The first request is sent from startObserve right after the observer is attached.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.tellevel.androidutilktx.base.BaseVMActivity
import com.tellevel.androidutilktx.ext.dp2px
import com.tellevel.androidutilktx.ext.toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.github.mzule.activityrouter.annotation.Router
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.adapter.VocabularyItemAdapter
import com.evdalio.sjgj.bjsjgj.widget.CustomLoadMoreView
import com.evdalio.sjgj.bjsjgj.widget.lrc.VocabularyVerticalSpaceItemDecoration

import java.io.Serializable

import kotlinx.android.synthetic.main.not_mastered_frag.*

@Router("collectwords")
class MyCollectionActivity :
    BaseVMActivity<MyCollectionViewModel>(),
    BaseQuickAdapter.RequestLoadMoreListener,SwipeRefreshLayout.OnRefreshListener {

    // One-based page number passed to getCollection; raised before each load-more request and
    // lowered again when that request fails.
    private var curPage = 1
    // Starts at 10 and is replaced by the reply's limit on every non-empty refresh;
    // onLoadMoreRequested divides the list size by it.
    private var pageSize = 10

    // Both placeholder views are inflated in initView and handed to the adapter as its empty view,
    // depending on which failure or empty reply arrived.
    private lateinit var emptyDataView: View
    private lateinit var netErrorView: View

    //单词列表
    private val collectionAdapter by lazy {
        VocabularyItemAdapter()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.collectionResponse.observe(this, Observer {
            it?.let {
                if (it.list.isEmpty()) {
                    // A refreshing layout means this reply answers the page-1 request from
                    // onRefresh.
                    if (homeRefreshLayout.isRefreshing) {
                        homeRefreshLayout.isRefreshing = false
                        // Clearing the old rows lets the empty view appear instead of stale data.
                        collectionAdapter.setNewData(null)
                        collectionAdapter.setEmptyView(emptyDataView)
                    } else {
                        // The last page was full and no more came
                        collectionAdapter.loadMoreEnd(false)
                        // Pulling was disabled by onLoadMoreRequested and must be turned back on
                        // here.
                        homeRefreshLayout.isEnabled = true
                    }

                } else {
                    if (homeRefreshLayout.isRefreshing) {
                        // The page size is taken only from refresh replies, so later load-more
                        // checks use the server's limit.
                        pageSize = it.limit
                        homeRefreshLayout.isRefreshing = false
                        collectionAdapter.setNewData(it.list)
                    } else {
                        collectionAdapter.addData(it.list)
                        collectionAdapter.loadMoreComplete()
                        homeRefreshLayout.isEnabled = true
                    }
                    // Load-more was switched off by onRefresh, so it is turned back on after every
                    // non-empty reply.
                    collectionAdapter.setEnableLoadMore(true)
                }
            }
        })

        onRefresh()
    }

    override fun initView() {
        tvTitle.text = getString(R.string.my_collection)
        mToolbar.setNavigationIcon(R.mipmap.arraw_back)
        mToolbar.setNavigationOnClickListener { onBackPressed() }

        mRecycleView.layoutManager = LinearLayoutManager(this)
        initAdapter()
        homeRefreshLayout.setOnRefreshListener(this)
        homeRefreshLayout.setColorSchemeColors(Color.rgb(254, 221, 37))

        // Inflating against the RecyclerView's parent with attachToRoot false gives correct layout
        // params without adding the view to the hierarchy.
        emptyDataView = layoutInflater.inflate(
            R.layout.recycler_empty_view,
            mRecycleView.parent as ViewGroup, false
        )
        netErrorView = layoutInflater.inflate(
            R.layout.recycler_neterror_view,
            mRecycleView.parent as ViewGroup, false
        )
    }

    private fun initAdapter() {
        collectionAdapter.run {
            openLoadAnimation(BaseQuickAdapter.SLIDEIN_LEFT)
            this.setLoadMoreView(CustomLoadMoreView())
            setOnLoadMoreListener(this@MyCollectionActivity, mRecycleView)
        }

        mRecycleView.apply {
            adapter = collectionAdapter
            addItemDecoration(
                VocabularyVerticalSpaceItemDecoration(
                    dp2px(18)
                )
            )
            addOnItemTouchListener(object : OnItemClickListener() {
                override fun onSimpleItemClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int
                ) {
                    // The clicked item must be Serializable, otherwise this cast throws before the
                    // detail screen opens.
                    val bundle = Bundle().apply {
                        val wordObj = adapter.getItem(position)
                        putSerializable(VocabularyDetailActivity.VOCABULARY_OBJ, wordObj as Serializable)

                    }
                    startActivity(
                        Intent(
                            this@MyCollectionActivity,
                            VocabularyDetailActivity::class.java
                        ).apply {
                            putExtras(bundle)
                        }
                    )
                }
            })
        }
    }

    override fun onLoadMoreRequested() {
        // Pull-to-refresh stays off while a page request is in flight, so both requests can't run
        // at once.
        homeRefreshLayout.isEnabled = false
        // With pageSize 10, 23 loaded items give remainder 3, so the list is complete; 20 items
        // give 0, so page 3 is requested, and an empty reply then ends loading in the observer.
        if (collectionAdapter.data.size % pageSize != 0) {
            collectionAdapter.loadMoreEnd(false)
            homeRefreshLayout.isEnabled = true
        } else {
            ++curPage
            mViewModel.getCollection(curPage)
        }
    }

    override fun onRefresh() {
        // Load-more is paused so a page request can't append to a list that is being replaced.
        collectionAdapter.setEnableLoadMore(false)
        curPage = 1
        homeRefreshLayout.isRefreshing = true
        mViewModel.getCollection(curPage)
    }

    /**
     * 请求返回报错
     */
    override fun onError(e: Throwable) {
        super.onError(e)
        // A failure during refresh leaves no usable list, so the network error view is shown.
        if (homeRefreshLayout.isRefreshing) {
            homeRefreshLayout.isRefreshing = false
            collectionAdapter.setEmptyView(netErrorView)
        } else {
            // The failed page is asked for again on retry, and the list may be pulled meanwhile
            --curPage
            homeRefreshLayout.isEnabled = true
            // Marking the load as failed lets the adapter offer a retry, which calls
            // onLoadMoreRequested again.
            collectionAdapter.loadMoreFail()
        }
    }

    /**
     * 请求返回结果为不成功时，
     */
    override fun onFail(failMsg: String) {
        super.onFail(failMsg)
        // The failure message from the reply is shown to the user before the list state is
        // restored.
        toast(failMsg)
        if (homeRefreshLayout.isRefreshing) {
            homeRefreshLayout.isRefreshing = false
            collectionAdapter.setEmptyView(emptyDataView)
        } else {
            // Rolled back, as in onError, so a retry asks for the same page.
            --curPage
            homeRefreshLayout.isEnabled = true
            collectionAdapter.loadMoreFail()
        }
    }

    override fun providerVMClass(): Class<MyCollectionViewModel> = MyCollectionViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.not_mastered_frag

    // Nothing to load here; the first request goes out from startObserve.
    override fun initData() {
    }
}
