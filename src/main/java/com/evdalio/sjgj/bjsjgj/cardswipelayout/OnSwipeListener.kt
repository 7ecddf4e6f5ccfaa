package com.evdalio.sjgj.bjsjgj.cardswipelayout

import androidx.recyclerview.widget.RecyclerView

/**
 * Callbacks of the card stack. onLogincalProcess and onBackProcess get the ItemTouchHelper
 * direction (LEFT 4, RIGHT 8); onSwiping and onSwiped get the swiped code (1 left, 4 right).
 */
interface OnSwipeListener<T> {

    /**
     * The top card is being dragged; ratio runs from -1 (left) to 1 (right).
     */
    fun onSwiping(viewHolder: RecyclerView.ViewHolder, ratio: Float, direction: Int)

    /**
     * A swiped card came back on top; direction is the one it left in.
     */
    fun onBackProcess(t: T, direction: Int)

    /**
     * Runs after onSwiped; may put the card back at the end of the deck with addData.
     */
    fun onLogincalProcess(t: T, direction: Int)

    /**
     * The card t left the deck; nextData is the new top card, null when none is left.
     */
    fun onSwiped(viewHolder: RecyclerView.ViewHolder, t: T, nextData: T?, direction: Int)

    /**
     * The deck is empty.
     */
    fun onSwipedClear()
}
