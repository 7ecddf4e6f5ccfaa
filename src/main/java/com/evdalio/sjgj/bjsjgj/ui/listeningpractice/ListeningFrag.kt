/*
 * Shows a pull-to-refresh list of listening items for one category id, loaded through
 * ListeningViewModel. The factory stores the id in the arguments, initView reads it back and sets
 * up the list, and loadData triggers the first refresh. Refresh turns the spinner on and asks the
 * view model for data. The observer only applies a response while the spinner is on. Tapping an
 * item asks for storage permission, then opens PlayingActivity with the whole list, the tapped
 * position and a replay flag.
 */
package com.evdalio.sjgj.bjsjgj.ui.listeningpractice

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.tellevel.androidutilktx.base.BaseVMFragment
import com.tellevel.androidutilktx.ext.dp2px
import com.tellevel.androidutilktx.ext.goToAppInfoPage
import com.tellevel.androidutilktx.ext.permission.request
import com.tellevel.androidutilktx.ext.toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.snackbar.Snackbar
import com.evdalio.onNetError
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.adapter.ListeningItemAdapter
import com.evdalio.sjgj.bjsjgj.model.bean.ListenTypeEntity
import com.evdalio.sjgj.bjsjgj.service.PlayEntity
import com.evdalio.sjgj.bjsjgj.ui.MainActivity
import com.evdalio.sjgj.bjsjgj.widget.CustomLoadMoreView
import com.evdalio.sjgj.bjsjgj.widget.ListeningSpaceItemDecoration
import kotlinx.android.synthetic.main.listening_frag.*
import java.io.Serializable

class ListeningFrag : BaseVMFragment<ListeningViewModel>() {
    /**
     * Category id sent to the view model. It is null only when the fragment has no arguments,
     * because getInt returns 0 for a missing key; loadData then defaults it to 0.
     */
    private var type: Int? = null
    private val listeningAdapter by lazy { ListeningItemAdapter() }

    override fun providerVMClass(): Class<ListeningViewModel>? {
        return ListeningViewModel::class.java
    }

    override fun getLayoutResId(): Int {
        return R.layout.listening_frag
    }

    override fun initView() {
        // Reads the key written by getInstance.
        this.type = arguments?.getInt("type")
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        val space: Int = dp2px(App.CONTEXT, 8)
        recyclerView.addItemDecoration(ListeningSpaceItemDecoration(space))
        listeningAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        listeningAdapter.setLoadMoreView(CustomLoadMoreView())
        // The listener is bound to recyclerView so the adapter can detect scrolling to the end.
        listeningAdapter.setOnLoadMoreListener({ loadMore() }, recyclerView)
        listeningAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

                val mBundle = Bundle()
                // The unchecked cast assumes the adapter holds PlayEntity items, which
                // putParcelableArrayList needs as Parcelables. The bundle is built at click time,
                // so it captures the list as it is now.
                mBundle.putParcelableArrayList("list", listeningAdapter.data as ArrayList<PlayEntity>)
                val params = listOf<Pair<String, Any?>>(Pair("position", position), Pair("replay", true))

                // PlayingActivity is started only from onGranted. A denial does nothing.
                activity?.request(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    onGranted {
                        val fragmentActivity = this@ListeningFrag.activity
                        if (fragmentActivity != null) {
                            val intent = Intent(fragmentActivity, PlayingActivity::class.java)
                            intent.putExtras(mBundle)
                            // copy each extra according to its runtime type
                            for ((key, value) in params) {
                                // Branch order matters: String is tested before CharSequence, and
                                // arrays and lists before the general Serializable branch. A value
                                // that matches no branch, such as null, is skipped. Here position
                                // takes the Int branch and replay takes the Boolean branch.
                                when (value) {
                                    is Int -> intent.putExtra(key, value)
                                    is Byte -> intent.putExtra(key, value)
                                    is Char -> intent.putExtra(key, value)
                                    is Short -> intent.putExtra(key, value)
                                    is Boolean -> intent.putExtra(key, value)
                                    is Long -> intent.putExtra(key, value)
                                    is Float -> intent.putExtra(key, value)
                                    is Double -> intent.putExtra(key, value)
                                    is String -> intent.putExtra(key, value)
                                    is CharSequence -> intent.putExtra(key, value)
                                    is Parcelable -> intent.putExtra(key, value)
                                    is Array<*> -> intent.putExtra(key, value as Serializable)
                                    is ArrayList<*> -> intent.putExtra(key, value as Serializable)
                                    is Serializable -> intent.putExtra(key, value)
                                    is BooleanArray -> intent.putExtra(key, value)
                                    is ByteArray -> intent.putExtra(key, value)
                                    is ShortArray -> intent.putExtra(key, value)
                                    is CharArray -> intent.putExtra(key, value)
                                    is IntArray -> intent.putExtra(key, value)
                                    is LongArray -> intent.putExtra(key, value)
                                    is FloatArray -> intent.putExtra(key, value)
                                    is DoubleArray -> intent.putExtra(key, value)
                                    is Bundle -> intent.putExtra(key, value)
                                    is Intent -> intent.putExtra(key, value as Parcelable)
                                }
                            }
                            startActivity(intent)
                        }
                    }
                    onDenied {  }
                    // The cast requires the host activity to be MainActivity, otherwise it throws.
                    // The rationale hint is filled with a fixed label and given the pending
                    // request so it can be resumed.
                    onShowRationale { (activity as MainActivity).showRationale(getText(R.string.rationale_hint).toString().format("存储"), request = it) }
                    // setDuration(3000) overrides LENGTH_INDEFINITE, so the snackbar shows for
                    // three seconds. Its action opens the app's system info page so the permission
                    // can be granted by hand.
                    onNeverAskAgain{ Snackbar.make(swipeRefreshlayout, getText(R.string.never_ask_hint).toString().format("存储"), Snackbar.LENGTH_INDEFINITE).setAction("确定") { activity?.goToAppInfoPage() }.setDuration(3000).show() }
                }
            }

        })
        recyclerView.adapter = listeningAdapter
        swipeRefreshlayout.setOnRefreshListener { refresh() }
        swipeRefreshlayout.setColorSchemeColors(Color.rgb(254, 221, 37))
        // Turning the spinner on here lets the observer accept the first response, since it
        // ignores data unless the spinner is refreshing.
        swipeRefreshlayout.isRefreshing = true
    }

    private fun loadMore() {
    }

    override fun loadData() {
        if (type == null) {
            type = 0
        }
        // Defaulting first keeps the non-null assertion in refresh from throwing.
        refresh()
    }

    override fun startObserve() {
        super.startObserve()
        // Bound to viewLifecycleOwner so updates stop when the view is destroyed. replaceData
        // swaps the whole list rather than appending.
        mViewModel.listeningResponse.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (swipeRefreshlayout.isRefreshing) {
                    listeningAdapter.replaceData(it.list)
                    listeningAdapter.loadMoreComplete()
                    swipeRefreshlayout.isRefreshing = false
                }
            }
        })
    }

    private fun refresh() {
        // Load-more is disabled while a full refresh is running.
        listeningAdapter.setEnableLoadMore(false)
        swipeRefreshlayout.isRefreshing = true
        // Throws if type is still null, so refresh relies on loadData having run first.
        mViewModel.getListenListByType(type!!)
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        listeningAdapter.loadMoreComplete()
        // The spinner is turned off inside the onNetError callback, not right away.
        activity?.onNetError ( e){
            swipeRefreshlayout.isRefreshing = false
        }
    }

    override fun onFail(failMsg: String) {
        super.onFail(failMsg)
        activity?.toast(failMsg)
        // Turning the spinner off also means later responses are ignored until the next refresh.
        swipeRefreshlayout.isRefreshing = false
    }

    companion object {
        /**
         * The category's id becomes the "type" argument read in initView.
         */
        fun getInstance(entity: ListenTypeEntity): ListeningFrag {
            val listeningFrag = ListeningFrag()
            val bundle = Bundle()
            bundle.putInt("type", entity.id)
            listeningFrag.arguments = bundle
            return listeningFrag
        }
    }
}
