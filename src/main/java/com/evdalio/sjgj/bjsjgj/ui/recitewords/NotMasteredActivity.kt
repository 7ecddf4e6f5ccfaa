/*
 * Shows a paged list of not-mastered vocabulary items with pull-to-refresh and load-more, fed by
 * NotMasteredViewModel. onRefresh and onLoadMoreRequested ask the view model for a page, and the
 * observer in startObserve, onError and onFail all handle the answer. Whether the refresh spinner
 * is showing is the shared flag that tells these handlers if a result belongs to a refresh
 * (replace the list) or a load-more (append). Tapping an item opens VocabularyDetailActivity with
 * that item attached.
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
import kotlinx.android.synthetic.main.not_mastered_frag.*
import java.io.Serializable

@Router("nomasterwords")
class NotMasteredActivity : BaseVMActivity<NotMasteredViewModel>(),
    BaseQuickAdapter.RequestLoadMoreListener,
    SwipeRefreshLayout.OnRefreshListener {
    override fun getLayoutResId(): Int {
        return R.layout.not_mastered_frag
    }

    private val notMasteredAdapter by lazy { VocabularyItemAdapter() }

    private var curPage: Int = 1
    /**
     * Starts at 10 and is replaced by the response's limit on each non-empty refresh.
     * onLoadMoreRequested uses it to spot a short last page.
     */
    private var pageSize: Int = 10
    private lateinit var emptyDataView: View
    private lateinit var netErrorView: View
    override fun initData() {

    }

    override fun initView() {
        tvTitle.text = getString(R.string.not_master_vocabulary)
        mToolbar.setNavigationIcon(R.mipmap.arraw_back)
        mToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        mRecycleView.layoutManager = LinearLayoutManager(this)
        initAdapter()

        homeRefreshLayout.setOnRefreshListener(this)
        homeRefreshLayout.setColorSchemeColors(Color.rgb(254, 221, 37))
        emptyDataView =
            layoutInflater.inflate(R.layout.recycler_empty_view, mRecycleView.parent as ViewGroup, false)
        netErrorView =
            layoutInflater.inflate(R.layout.recycler_neterror_view, mRecycleView.parent as ViewGroup, false)
    }

    override fun startObserve() {
        super.startObserve()
        // An empty list on refresh clears the data and shows the empty view. An empty list on
        // load-more means the previous page was exactly full and nothing followed.
        mViewModel.notMasteredResponse.observe(this, Observer {
            if (it == null) {
                return@Observer
            } else {
                if (it.list.isEmpty()) {
                    if (homeRefreshLayout.isRefreshing) {
                        homeRefreshLayout.isRefreshing = false
                        notMasteredAdapter.setNewData(null)
                        notMasteredAdapter.setEmptyView(emptyDataView)
                    } else {
                        // The last page was full and no more came
                        notMasteredAdapter.loadMoreEnd(false)
                        homeRefreshLayout.isEnabled = true
                    }
                } else {
                    if (homeRefreshLayout.isRefreshing) {
                        // The page size is taken only from refreshes, so later short pages cannot
                        // shrink it.
                        pageSize = it.limit
                        homeRefreshLayout.isRefreshing = false
                        notMasteredAdapter.setNewData(it.list)
                    } else {
                        notMasteredAdapter.addData(it.list)
                        notMasteredAdapter.loadMoreComplete()
                        homeRefreshLayout.isEnabled = true
                    }
                    // onRefresh turned load-more off, so it is switched back on only after some
                    // data has arrived.
                    notMasteredAdapter.setEnableLoadMore(true)
                }
            }
        })
        // Loads page 1 right after the observer is registered.
        onRefresh()
    }

    private fun initAdapter() {
        notMasteredAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_LEFT)
        notMasteredAdapter.setLoadMoreView(CustomLoadMoreView())
        notMasteredAdapter.setOnLoadMoreListener(this, mRecycleView)
        mRecycleView.adapter = notMasteredAdapter
        mRecycleView.addItemDecoration(VocabularyVerticalSpaceItemDecoration(mRecycleView.dp2px(18)))
        mRecycleView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val bundle = Bundle()
                // The item is cast to Serializable before it goes into the bundle, so the
                // adapter's items must implement it or the cast throws.
                bundle.putSerializable(VocabularyDetailActivity.VOCABULARY_OBJ, adapter.getItem(position) as Serializable?)
                startActivity(Intent(this@NotMasteredActivity,VocabularyDetailActivity::class.java).apply {
                    this.putExtras(bundle)
                })
            }

        })
    }

    override fun onLoadMoreRequested() {
        // Refresh is blocked while a page loads, because the handlers treat any result that comes
        // in without the spinner as a load-more result.
        homeRefreshLayout.isEnabled = false
        // A partial last page means there is nothing more to load. With pageSize 10, 25 items give
        // 25 % 10 = 5, so loading ends. With 20 items the remainder is 0, so page 3 is requested.
        if (notMasteredAdapter.data.size % pageSize != 0) {
            notMasteredAdapter.loadMoreEnd(false)
            homeRefreshLayout.isEnabled = true
        } else {
            curPage++
            mViewModel.getNotMastered(curPage)
        }
    }

    override fun providerVMClass(): Class<NotMasteredViewModel>? {
        return NotMasteredViewModel::class.java
    }

    override fun onRefresh() {
        notMasteredAdapter.setEnableLoadMore(false)
        // Going back to page 1 makes the result replace the list, not add to it.
        curPage = 1
        homeRefreshLayout.isRefreshing = true
        mViewModel.getNotMastered(curPage)
    }

    /**
     * A failed refresh shows the network-error view. A failed load-more steps curPage back, so a
     * retry asks for the same page again.
     */
    override fun onError(e: Throwable) {
        super.onError(e)
        if (homeRefreshLayout.isRefreshing) {
            homeRefreshLayout.isRefreshing = false
            notMasteredAdapter.setEmptyView(netErrorView)
        } else {
            // The failed page is asked for again on retry, and the list may be pulled meanwhile
            curPage--
            homeRefreshLayout.isEnabled = true
            notMasteredAdapter.loadMoreFail()
        }
    }

    /**
     * Shows the server's failure message. A failed refresh shows the empty view instead of the
     * network-error view, and a failed load-more rolls back the page just as onError does.
     */
    override fun onFail(failMsg: String) {
        super.onFail(failMsg)
        toast(failMsg)
        if (homeRefreshLayout.isRefreshing) {
            homeRefreshLayout.isRefreshing = false
            notMasteredAdapter.setEmptyView(emptyDataView)
        } else {
            curPage--
            homeRefreshLayout.isEnabled = true
            notMasteredAdapter.loadMoreFail()
        }
    }

}
