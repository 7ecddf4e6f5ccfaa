// Stands in for BaseRecyclerViewAdapterHelper 2.x's BaseQuickAdapter: a RecyclerView adapter over a
// list of items, each bound by convert() into its item layout, with an optional header row, an empty
// view shown while there are no items, a load-more footer and item clicks.
package com.chad.library.adapter.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.LoadMoreView

abstract class BaseQuickAdapter<T, K : BaseViewHolder>(@LayoutRes private val layoutResId: Int, data: List<T>? = null) :
    RecyclerView.Adapter<K>() {

    var data: MutableList<T> = toMutable(data)
        private set

    private var headerLayout: LinearLayout? = null
    private var emptyLayout: FrameLayout? = null
    private var loadMoreView: LoadMoreView? = null
    private var loadMoreListener: RequestLoadMoreListener? = null
    private var recyclerView: RecyclerView? = null
    private var loadMoreEnable = false
    private var loadEndGone = false
    private var onItemClickListener: OnItemClickListener? = null
    private var animationType = 0
    private var lastAnimatedPosition = -1

    protected abstract fun convert(helper: K, item: T)

    fun interface RequestLoadMoreListener {
        fun onLoadMoreRequested()
    }

    fun interface OnItemClickListener {
        fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
    }

    /**
     * Unlike the library's setNewData, which also switches load-more back on when a listener is
     * set, this leaves loadMoreEnable as it is, so an earlier setEnableLoadMore(false) still hides
     * the footer.
     */
    fun setNewData(data: List<T>?) {
        this.data = toMutable(data)
        loadMoreView?.status = LoadMoreView.STATUS_DEFAULT
        lastAnimatedPosition = -1
        notifyDataSetChanged()
    }

    fun replaceData(data: Collection<T>) {
        if (data !== this.data) {
            this.data.clear()
            this.data.addAll(data)
        }
        notifyDataSetChanged()
    }

    /**
     * The library notifies only the inserted range with notifyItemRangeInserted; here every row is
     * rebound with notifyDataSetChanged.
     */
    fun addData(newData: Collection<T>) {
        data.addAll(newData)
        notifyDataSetChanged()
    }

    fun getItem(position: Int): T? = data.getOrNull(position)

    /** Called with a View? by the app, as the library's Java method allowed. */
    fun addHeaderView(header: View?): Int {
        val layout = headerLayout ?: LinearLayout(header!!.context).also {
            it.orientation = LinearLayout.VERTICAL
            it.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            headerLayout = it
        }
        layout.addView(header)
        notifyDataSetChanged()
        return layout.childCount - 1
    }

    fun removeAllHeaderView() {
        headerLayout?.removeAllViews()
        notifyDataSetChanged()
    }

    fun setEmptyView(emptyView: View) {
        val layout = emptyLayout ?: FrameLayout(emptyView.context).also {
            it.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            emptyLayout = it
        }
        layout.removeAllViews()
        (emptyView.parent as? ViewGroup)?.removeView(emptyView)
        layout.addView(emptyView)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    fun openLoadAnimation(animationType: Int) {
        this.animationType = animationType
    }

    fun setLoadMoreView(loadingView: LoadMoreView) {
        loadMoreView = loadingView
    }

    /** [recyclerView] runs the request, after the footer's bind. */
    fun setOnLoadMoreListener(listener: RequestLoadMoreListener, recyclerView: RecyclerView) {
        loadMoreListener = listener
        this.recyclerView = recyclerView
        loadMoreEnable = true
    }

    fun setEnableLoadMore(enable: Boolean) {
        updateFooter { loadMoreEnable = enable }
    }

    fun loadMoreComplete() {
        updateFooter { loadMoreView?.status = LoadMoreView.STATUS_DEFAULT }
    }

    /**
     * The end view shows, or with [gone] the footer goes; no more is asked for until
     * loadMoreComplete or setNewData.
     */
    fun loadMoreEnd(gone: Boolean = false) {
        updateFooter {
            loadMoreView?.status = LoadMoreView.STATUS_END
            loadEndGone = gone
        }
    }

    fun loadMoreFail() {
        updateFooter { loadMoreView?.status = LoadMoreView.STATUS_FAIL }
    }

    internal fun getHeaderLayoutCount(): Int = if ((headerLayout?.childCount ?: 0) > 0) 1 else 0

    internal open fun getDefItemViewType(position: Int): Int = 0

    internal open fun getLayoutId(viewType: Int): Int = layoutResId

    private fun isEmptyShown() = emptyLayout != null && data.isEmpty()

    private fun getFooterCount(): Int {
        val view = loadMoreView ?: return 0
        val shown = loadMoreListener != null && loadMoreEnable && data.isNotEmpty() &&
                !(view.status == LoadMoreView.STATUS_END && loadEndGone)
        return if (shown) 1 else 0
    }

    /** Runs [change] and tells the list whether the footer changed, came or went. */
    private fun updateFooter(change: () -> Unit) {
        val before = if (isEmptyShown()) 0 else getFooterCount()
        change()
        val after = if (isEmptyShown()) 0 else getFooterCount()
        val position = getHeaderLayoutCount() + data.size
        when {
            before == 1 && after == 1 -> notifyItemChanged(position)
            before == 1 -> notifyItemRemoved(position)
            after == 1 -> notifyItemInserted(position)
        }
    }

    override fun getItemCount(): Int =
        if (isEmptyShown()) 1 else getHeaderLayoutCount() + data.size + getFooterCount()

    override fun getItemViewType(position: Int): Int {
        if (isEmptyShown()) return EMPTY_VIEW
        val index = position - getHeaderLayoutCount()
        return when {
            index < 0 -> HEADER_VIEW
            index < data.size -> getDefItemViewType(index)
            else -> LOADING_VIEW
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): K {
        val view = when (viewType) {
            HEADER_VIEW -> headerLayout!!
            EMPTY_VIEW -> emptyLayout!!
            LOADING_VIEW -> LayoutInflater.from(parent.context).inflate(loadMoreView!!.getLayoutId(), parent, false).also {
                // A tap on the footer after a failure asks again.
                it.setOnClickListener {
                    if (loadMoreView?.status == LoadMoreView.STATUS_FAIL) loadMoreComplete()
                }
            }
            else -> LayoutInflater.from(parent.context).inflate(getLayoutId(viewType), parent, false)
        }
        // Unlike the library, which builds the adapter's own holder class K by reflection, this
        // always makes a plain BaseViewHolder and casts it to K.
        @Suppress("UNCHECKED_CAST")
        return BaseViewHolder(view) as K
    }

    override fun onBindViewHolder(holder: K, position: Int) {
        when (holder.itemViewType) {
            HEADER_VIEW, EMPTY_VIEW -> {}
            LOADING_VIEW -> {
                val view = loadMoreView!!
                if (view.status == LoadMoreView.STATUS_DEFAULT) {
                    view.status = LoadMoreView.STATUS_LOADING
                    recyclerView!!.post { if (loadMoreEnable) loadMoreListener?.onLoadMoreRequested() }
                }
                view.convert(holder.itemView)
            }
            else -> {
                val listener = onItemClickListener
                if (listener != null) {
                    holder.itemView.setOnClickListener {
                        listener.onItemClick(this, it, holder.layoutPosition - getHeaderLayoutCount())
                    }
                }
                convert(holder, data[position - getHeaderLayoutCount()])
            }
        }
    }

    /** The load animation runs once for each data row, the first time it comes into view. */
    override fun onViewAttachedToWindow(holder: K) {
        val type = holder.itemViewType
        if (animationType == 0 || type == HEADER_VIEW || type == EMPTY_VIEW || type == LOADING_VIEW) return
        if (holder.layoutPosition <= lastAnimatedPosition) return
        lastAnimatedPosition = holder.layoutPosition
        val view = holder.itemView
        // Of the library's five load animations, only these two set a start state here; with any
        // other type the row stays as it is, so nothing visibly moves.
        when (animationType) {
            ALPHAIN -> view.alpha = 0f
            SLIDEIN_LEFT -> view.translationX = -view.rootView.width.toFloat()
        }
        view.animate().alpha(1f).translationX(0f).setDuration(300).start()
    }

    companion object {
        const val ALPHAIN = 0x00000001
        const val SLIDEIN_LEFT = 0x00000004

        // View types of the rows that are not items; the app's item types are small numbers.
        private const val HEADER_VIEW = 0x10000111
        private const val LOADING_VIEW = 0x10000222
        private const val EMPTY_VIEW = 0x10000555

        private fun <T> toMutable(data: List<T>?): MutableList<T> =
            if (data == null) ArrayList() else data as? MutableList<T> ?: ArrayList(data)
    }
}
