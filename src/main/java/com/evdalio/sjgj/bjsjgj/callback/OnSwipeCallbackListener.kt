package com.evdalio.sjgj.bjsjgj.callback

/**
 * A card's button swipes the card as a finger would, direction ItemTouchHelper.LEFT or RIGHT.
 */
interface OnSwipeCallbackListener {
    fun onSwipe(direction: Int)
}
