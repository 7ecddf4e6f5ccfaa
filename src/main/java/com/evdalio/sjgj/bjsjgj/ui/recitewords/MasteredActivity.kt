/*
 * Shows the paged, pull-to-refresh list of mastered vocabulary items and opens a detail screen
 * when one is tapped. onRefresh asks the view model for page 1, and the observer in startObserve
 * receives every page, using whether the refresh spinner is showing to decide between replacing
 * the list and appending to it. onLoadMoreRequested asks for the next page unless the last one
 * came back short, and onError and onFail step the page back so a retry repeats it. While a
 * load-more runs the refresh layout is disabled, so at most one kind of request is pending at a
 * time.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords

import android.graphics.Color
import android.os.Bundle
import android.content.Intent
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
import com.evdalio.onNetError
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.adapter.VocabularyItemAdapter
import com.evdalio.sjgj.bjsjgj.widget.CustomLoadMoreView
import com.evdalio.sjgj.bjsjgj.widget.lrc.VocabularyVerticalSpaceItemDecoration
import kotlinx.android.synthetic.main.not_mastered_frag.*

import java.io.Serializable

/**
 * Describe 已掌握单词列表
 */
@Router("masterwords")
class MasteredActivity : BaseVMActivity<MasteredViewModel>(), BaseQuickAdapter.RequestLoadMoreListener,
    SwipeRefreshLayout.OnRefreshListener{
    private lateinit var emptyDataView: View
    private lateinit var netErrorView: View
    /**
     * Page most recently requested; raised before each load-more and lowered again when that
     * request fails.
     */
    private var curPage= 1
    /**
     * Starts at 10 and is replaced by the limit of each non-empty refresh response, so the
     * short-page check below follows the server's page size.
     */
    private var pageSize= 10
    private val masteredAdapter: VocabularyItemAdapter by lazy { VocabularyItemAdapter() }

    override fun initView() {
        tvTitle.text=getString(R.string.master_vocabulary)
        mToolbar.setNavigationIcon(R.mipmap.arraw_back)
        mToolbar.setNavigationOnClickListener { onBackPressed() }
        mRecycleView.layoutManager= LinearLayoutManager(this)
        initAdapter()
        // Both views are inflated against the list's parent with attach false, so they get fitting
        // layout params but appear only once handed to the adapter as its empty view.
        emptyDataView = layoutInflater.inflate(R.layout.recycler_empty_view, mRecycleView.parent as ViewGroup, false)
        netErrorView= layoutInflater.inflate(R.layout.recycler_neterror_view, mRecycleView.parent as ViewGroup, false)
        homeRefreshLayout.setOnRefreshListener(this)
        homeRefreshLayout.setColorSchemeColors(Color.rgb(0xFE, 0xDD, 0x25))
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.masteredResponse.observe(this, Observer {
            it?.let {
                if (it.list.isEmpty()) {
                    // An empty page during a refresh means no items at all, so the list is cleared
                    // and the empty view shown.
                    if (homeRefreshLayout.isRefreshing) {
                        homeRefreshLayout.isRefreshing = false
                        masteredAdapter.setNewData(null)
                        masteredAdapter.setEmptyView(emptyDataView)
                    } else {
                        // The last page was full and no more came
                        masteredAdapter.loadMoreEnd(false)
                        homeRefreshLayout.isEnabled = true
                    }
                } else {
                    if (homeRefreshLayout.isRefreshing) {
                        homeRefreshLayout.isRefreshing = false
                        // The page size is read only from the first page, since later pages may be
                        // shorter.
                        pageSize=it.limit
                        masteredAdapter.setNewData(it.list)
                    } else {
                        masteredAdapter.addData(it.list)
                        masteredAdapter.loadMoreComplete()
                        homeRefreshLayout.isEnabled = true
                    }
                    // Load-more was switched off by onRefresh and is switched back on once a
                    // non-empty page arrives.
                    masteredAdapter.setEnableLoadMore(true)
                }
            }
        })
        // The first page is requested here, after the observer has been registered.
        onRefresh()
    }
    private fun initAdapter(){
        masteredAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_LEFT)
        masteredAdapter.setLoadMoreView(CustomLoadMoreView())
        masteredAdapter.setOnLoadMoreListener(this, mRecycleView)
        mRecycleView.adapter = masteredAdapter
        mRecycleView.addItemDecoration(VocabularyVerticalSpaceItemDecoration(mRecycleView.dp2px(18)))
        mRecycleView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val bundle: Bundle = Bundle()
                // The tapped item is cast to Serializable and passed under the key the detail
                // screen reads.
                bundle.putSerializable(VocabularyDetailActivity.VOCABULARY_OBJ, adapter.getItem(position) as Serializable?)
                val intent = Intent(this@MasteredActivity, VocabularyDetailActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        })
    }

    override fun onLoadMoreRequested() {
        // Pull-to-refresh is blocked while a page loads; every completion path switches it back
        // on.
        homeRefreshLayout.isEnabled = false
        // 上一页未满说明已没有更多数据
        if (masteredAdapter.data.size % pageSize != 0) {
            masteredAdapter.loadMoreEnd(false)
            homeRefreshLayout.isEnabled = true
        } else {
            curPage++
            mViewModel.getMastered(curPage)
        }
    }

    override fun onRefresh() {
        // Load-more stays off during a refresh so its response is not taken for an appended page.
        masteredAdapter.setEnableLoadMore(false)
        curPage = 1
        homeRefreshLayout.isRefreshing = true
        mViewModel.getMastered(curPage)
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        onNetError(e) {
            // A spinner that is still running means the failed request was a refresh, so the
            // network error view replaces the list.
            if (homeRefreshLayout.isRefreshing) {
                homeRefreshLayout.isRefreshing = false
                masteredAdapter.setEmptyView(netErrorView)
            } else {
                // The failed page is asked for again on retry, and the list may be pulled meanwhile
                curPage--
                homeRefreshLayout.isEnabled = true
                masteredAdapter.loadMoreFail()
            }
        }
    }

    override fun onFail(failMsg: String) {
        super.onFail(failMsg)
        toast(failMsg)
        // Same branching as onError, but a failed refresh shows the plain empty view.
        if (homeRefreshLayout.isRefreshing) {
            homeRefreshLayout.isRefreshing = false
            masteredAdapter.setEmptyView(emptyDataView)
        } else {
            curPage--
            homeRefreshLayout.isEnabled = true
            masteredAdapter.loadMoreFail()
        }
    }

    override fun providerVMClass(): Class<MasteredViewModel>? = MasteredViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.not_mastered_frag

    override fun initData() {

    }
}
