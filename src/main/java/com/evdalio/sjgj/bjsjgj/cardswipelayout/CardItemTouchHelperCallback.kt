package com.evdalio.sjgj.bjsjgj.cardswipelayout

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swipes the top card of the stack (index 0 of dataList) left or right, by finger or by
 * handleCardSwipe, and keeps the swiped cards so that handlerCardBack can bring them back.
 */
class CardItemTouchHelperCallback<T>(
    private val recyclerView: RecyclerView,
    private val adapter: RecyclerView.Adapter<*>,
    private val dataList: MutableList<T>
) : ItemTouchHelper.Callback() {

    private var listener: OnSwipeListener<T>? = null
    // Swiped cards and their ItemTouchHelper direction, the last one at the end.
    private val swipedCards = mutableListOf<Pair<T, Int>>()
    private var animating = false

    /**
     * How many swiped cards handlerCardBack can still bring back.
     */
    val returnSize: Int
        get() = swipedCards.size

    fun setOnSwipedListener(listener: OnSwipeListener<T>) {
        this.listener = listener
    }

    /**
     * Puts a card at the end of the deck.
     */
    fun addData(t: T) {
        dataList.add(t)
        adapter.notifyItemInserted(dataList.size - 1)
    }

    /**
     * Swipes the top card out to ItemTouchHelper.LEFT or RIGHT, animated over duration ms.
     */
    fun handleCardSwipe(direction: Int, duration: Long) {
        if (animating || dataList.isEmpty()) return
        val holder = recyclerView.findViewHolderForAdapterPosition(0) ?: return
        val sign = if (direction == ItemTouchHelper.LEFT) -1 else 1
        animating = true
        ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration
            addUpdateListener {
                val f = it.animatedValue as Float
                holder.itemView.translationX = sign * f * recyclerView.width
                holder.itemView.rotation = sign * f * ROTATION
                listener?.onSwiping(holder, sign * f, swipedCode(direction))
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animating = false
                    swiped(holder, direction)
                }
            })
            start()
        }
    }

    /**
     * Brings the last swiped card back on top of the deck (the item animator shows it over
     * duration ms) and returns it; null when there is none.
     */
    fun handlerCardBack(duration: Long): T? {
        if (animating || swipedCards.isEmpty()) return null
        val (t, direction) = swipedCards.removeAt(swipedCards.size - 1)
        dataList.add(0, t)
        recyclerView.itemAnimator?.addDuration = duration
        adapter.notifyItemInserted(0)
        listener?.onBackProcess(t, direction)
        return t
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val swipeFlags = if (viewHolder.adapterPosition == 0) ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT else 0
        return makeMovementFlags(0, swipeFlags)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

    // CardLayoutManager starts the swipe on the top card; the helper itself never does, so a
    // helper left on the view from an earlier setup stays idle.
    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        swiped(viewHolder, direction)
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && recyclerView.width > 0) {
            val ratio = (dX / (recyclerView.width * getSwipeThreshold(viewHolder))).coerceIn(-1f, 1f)
            viewHolder.itemView.rotation = ratio * ROTATION
            listener?.onSwiping(viewHolder, ratio,
                if (ratio < 0) SWIPED_LEFT else if (ratio > 0) SWIPED_RIGHT else 0)
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        viewHolder.itemView.rotation = 0f
    }

    /**
     * The card leaves the deck: onSwiped first, then onLogincalProcess (which may re-queue it), then
     * onSwipedClear if nothing is left. A card brought back and swiped again is seen by both with
     * the flags onBackProcess set.
     */
    private fun swiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.adapterPosition
        if (position < 0 || position >= dataList.size) return
        val t = dataList.removeAt(position)
        adapter.notifyItemRemoved(position)
        swipedCards.add(t to direction)
        listener?.run {
            onSwiped(viewHolder, t, dataList.firstOrNull(), swipedCode(direction))
            onLogincalProcess(t, direction)
            if (dataList.isEmpty()) {
                onSwipedClear()
            }
        }
    }

    private fun swipedCode(direction: Int) = if (direction == ItemTouchHelper.LEFT) SWIPED_LEFT else SWIPED_RIGHT

    companion object {
        const val SWIPED_LEFT = 1
        const val SWIPED_RIGHT = 4
        private const val ROTATION = 15f
    }
}
