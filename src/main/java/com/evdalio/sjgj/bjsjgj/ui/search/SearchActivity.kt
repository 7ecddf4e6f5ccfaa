/*
 * Lets the user search for courses and shows the matches in a pull-to-refresh list, where tapping
 * an item opens the course detail screen. A submitted query is stored in key and sent to
 * SearchViewModel through startSearch, and a swipe runs refresh with the same key. Both turn the
 * refresh spinner on before calling search. The observer in startObserve then reads that spinner
 * as a sign that fresh results are expected, fills the list and turns it off. The error and fail
 * callbacks also stop the spinner, so a failed request does not leave it spinning.
 */
package com.evdalio.sjgj.bjsjgj.ui.search

import android.content.Intent
import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.tellevel.androidutilktx.base.BaseVMActivity
import com.tellevel.androidutilktx.ext.dp2px
import com.tellevel.androidutilktx.ext.toast
import com.github.mzule.activityrouter.annotation.Router
import com.evdalio.onNetError
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.adapter.SearchAdapter
import com.evdalio.sjgj.bjsjgj.model.bean.QualityCourse
import com.evdalio.sjgj.bjsjgj.model.bean.SearchEntity
import com.evdalio.sjgj.bjsjgj.ui.video.CourseDetailActivity
import com.evdalio.sjgj.bjsjgj.widget.VerticalSpaceItemDecoration

import kotlinx.android.synthetic.main.search_act.*

@Router("search")
class SearchActivity : BaseVMActivity<SearchViewModel>() {
    // Holds the last submitted query. It is empty until the first submit, so a swipe before any
    // search calls search with an empty key.
    private var key = ""
    private val searchAdapter by lazy { SearchAdapter() }
    override fun getLayoutResId(): Int = R.layout.search_act

    override fun initData() {

    }

    override fun initView() {
        mToolbar.setNavigationIcon(R.mipmap.arraw_back)
        mToolbar.setNavigationOnClickListener { onBackPressed() }
        searchRecycleView.layoutManager = LinearLayoutManager(this)
        searchRecycleView.addItemDecoration(VerticalSpaceItemDecoration(searchRecycleView.dp2px(18)))
        initAdapter()
        searchRefreshLayout.setOnRefreshListener {
            refresh()
        }
        searchRefreshLayout.setColorSchemeColors(Color.rgb(0xFE, 0xDD, 0x25))
        searchView.isIconified = false
        searchView.onActionViewExpanded()
        searchView.setOnQueryTextListener(onQueryTextListener)
    }

    private fun refresh() {
        searchAdapter.setEnableLoadMore(false)
        searchRefreshLayout.isRefreshing = true
        mViewModel.search(key)
    }

    private fun initAdapter() {
        searchRecycleView.adapter = searchAdapter
        // Passes the tapped course's id as a string extra named "courseId" to
        // CourseDetailActivity.
        searchAdapter.setOnItemClickListener { adapter, view, i ->
            val qualityCourse = (searchAdapter.getItem(i) as QualityCourse)
            val intent = Intent(this, CourseDetailActivity::class.java)
            intent.putExtra("courseId", qualityCourse.id.toString())
            startActivity(intent)
        }
        // Shown when a search returns no courses
        val emptyView = layoutInflater.inflate(R.layout.empty_view, searchRecycleView.parent as ViewGroup, false)
        (emptyView.findViewById<TextView>(R.id.emptyTv)).text = getString(R.string.try_another_key)
        searchAdapter.setEmptyView(emptyView)
    }

    // Searches run only on submit. Text changes return false, so typing alone never calls the view
    // model.
    private val onQueryTextListener = object : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String?): Boolean {
            // A null query is ignored and leaves key and the list unchanged.
            query?.let {
                key = query
                startSearch(key)
            }
            // Returning true marks the submit as handled, so SearchView does not run its own
            // default submit action.
            return true
        }

        override fun onQueryTextChange(newText: String?): Boolean = false
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.searchResult.observe(this, Observer<SearchEntity> {
            searchAdapter.apply {
                // For an empty result the list is cleared and the spinner is stopped first, so the
                // replaceData branch below is skipped and the empty view shows.
                if (it.courses.isEmpty()) {
                    searchRefreshLayout.isRefreshing = false
                    data.clear()
                    notifyDataSetChanged()
                    loadMoreEnd()
                }
                // The spinner acts as a flag: only results arriving while it is on replace the
                // list. Results arriving after it was stopped leave the list as it is.
                if (searchRefreshLayout.isRefreshing) {
                    replaceData(it.courses)
                }
                // No paging is requested, so each result marks load-more as finished.
                loadMoreEnd()
                loadMoreComplete()
                searchRefreshLayout.isRefreshing = false
            }
        })
    }

    private fun startSearch(key: String) {
        searchView.clearFocus()
        searchRefreshLayout.isRefreshing = true
        mViewModel.search(key)
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        // Stops the spinner so it can show again on the next search or refresh.
        searchRefreshLayout.isRefreshing = false
        onNetError(e) {

        }
    }

    override fun onFail(failMsg: String) {
        super.onFail(failMsg)
        searchRefreshLayout.isRefreshing = false
        toast(failMsg)
    }

    override fun providerVMClass(): Class<SearchViewModel>? = SearchViewModel::class.java

}
