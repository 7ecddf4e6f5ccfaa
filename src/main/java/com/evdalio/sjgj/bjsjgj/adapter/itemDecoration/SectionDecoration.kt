/*
 * Draws grouped section headers for a RecyclerView. getItemOffsets reserves a topHeight gap above
 * each item that isFirstInGroup marks, onDraw fills those gaps with a background band, icon and
 * title, and onDrawOver paints a sticky header at the top that the next group pushes upward. Group
 * data comes only from DecorationCallback.getGroup, always asked for position - 1, and groups are
 * compared by HomeMultipleItem.itemType. Paints and font metrics are set once in init and shared
 * by both draw passes.
 */
package com.evdalio.sjgj.bjsjgj.adapter.itemDecoration

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tellevel.androidutilktx.ext.dp2px
import com.tellevel.androidutilktx.ext.logd
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.entity.HomeMultipleItem

/**
 * 基于当前条目 pos 来判断，当前条目对应的 GroupId 是否和 上一个条目对应的 GroupId 是否相同
 * 如果相同，则无分隔栏
 * 如果不相同，则有分隔栏
 */
open class SectionDecoration(
    context: Context,
    callback: DecorationCallback
) : RecyclerView.ItemDecoration() {
    private val mContext: Context by lazy {
        context
    }
    private val callback: DecorationCallback by lazy {
        callback
    }

    private val headTextPaint: Paint = Paint()
    /**
     * Read in init after textSize is set, so both draw passes center text using the 14dp metrics;
     * reading it earlier would measure the default size.
     */
    private val fm: Paint.FontMetrics
    /**
     * Header band height; the same value is reserved in getItemOffsets and filled when drawing, so
     * the band exactly covers the gap.
     */
    private val topHeight: Float

    private val bgPaint: Paint = Paint()

    init {
        headTextPaint.color = ContextCompat.getColor(context, R.color.color_222222)
        headTextPaint.isAntiAlias = true
        headTextPaint.textSize = context.dp2px(14).toFloat()
        fm = headTextPaint.fontMetrics
        topHeight = context.resources.getDimension(R.dimen.height_30)
        bgPaint.color = ContextCompat.getColor(context, R.color.color_f6f6f6)
        bgPaint.isAntiAlias = true
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val pos = parent.getChildAdapterPosition(view)
        logd("getItemOffsets>>>position>>>$pos")
        // Only the first item of a group gets the gap; all other items get a zero top offset.
        if (isFirstInGroup(pos)) {
            outRect.top = topHeight.toInt()
        } else {
            outRect.top = 0
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val left: Int = parent.paddingLeft + mContext.dp2px(18)
        val right: Int = parent.width - parent.paddingRight
        val childCount = parent.childCount
        // Starts at child index 1, so the topmost visible child gets no header here; a null group
        // ends the loop and a blank title returns, dropping any later headers.
        for (i in 1 until childCount) {
            val child: View = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            var group = callback.getGroup(position - 1) ?: break
            group = group as HomeMultipleItem
            logd("childCount>>>${childCount}>>>position>>>${position}>>>group>>>${group}")
            if (isFirstInGroup(position)) {
                val textLine = group.title
                if (textLine.isNullOrBlank()) return
                val textArea = Rect(
                    left, (child.top - topHeight).toInt(), right,
                    child.top
                )
                c.drawRect(textArea, bgPaint)
                var topEdge = child.top - topHeight
                var bitmap = BitmapFactory.decodeResource(mContext.resources, group.drawable)
                // Centers the icon vertically in the band: with a 30px band and a 20px bitmap it
                // moves down 15 - 10 = 5px.
                topEdge += (topHeight / 2 - bitmap.height / 2).toInt()
                c.drawBitmap(
                    bitmap,
                    Rect(0, 0, bitmap.width, bitmap.height),
                    Rect(left, topEdge.toInt(), left + bitmap.width, (topEdge + bitmap.height).toInt()),
                    headTextPaint
                )
                val bounds = Rect()
                headTextPaint.getTextBounds(textLine, 0, textLine.length, bounds)
                // Centers text vertically: band center minus half of (fm.top + fm.bottom); e.g.
                // topHeight 30, top -15, bottom 4 gives 15 + 7.5 - 2 = 20.5px below the band's
                // top.
                val baseline =
                    child.top - topHeight + (topHeight / 2 - fm.top / 2 - fm.bottom / 2)
                c.drawText(
                    textLine, (left + bitmap.width + mContext.dp2px(4)).toFloat(),
                    baseline, headTextPaint
                )
            }
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val itemCount = state.itemCount
        val childCount = parent.childCount
        logd(">>>>>>onDrawOver方法被回调>>>childCount>>>》$childCount")
        val left: Int = parent.paddingLeft + mContext.dp2px(18)
        val right: Int = parent.width - parent.paddingRight
        // Both start at -1, so the first visible child draws a header unless its itemType is -1;
        // after that a header is drawn only where itemType changes between adjacent visible
        // children.
        var preGroupId: Int = -1
        var groupId: Int = -1
        for (i in 0 until childCount) {
            val child: View = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            var group = callback.getGroup(position - 1) ?: break
            group = group as HomeMultipleItem
            groupId = group.itemType
            logd("preGroupId>>>>>${preGroupId}>>>>>>>groupId>>>>>>${groupId}")
            if (groupId != preGroupId) {
                var textY: Float = 0f
                var transY: Float = child.bottom.toFloat()
                // Keeps the header's bottom edge at least topHeight from the top, so the header
                // stays fully visible while its child scrolls partly off-screen.
                textY = Math.max(topHeight.toInt(), child.top).toFloat()
                logd("position>>>>${position}>>>>>textY>>>>${textY}")
                if (position + 1 < itemCount) {
                    // Given the position - 1 mapping, getGroup(position) is the group of the next
                    // adapter position.
                    val nextGroup = callback.getGroup(position) as HomeMultipleItem?
                    val nextGroupId = nextGroup?.itemType
                    // 下一组的标题把当前标题往上推
                    if (nextGroupId == null || nextGroupId != groupId) {
                        // The header's bottom follows this child's bottom up when the next group
                        // differs: topHeight 30, child top -10 and bottom 20 give textY 30, then
                        // 20, so the band spans -10 to 20.
                        if (transY < textY) textY = transY
                    }
                }
                val textLine = group.title
                // A null title ends the whole pass, so no later header is drawn in it.
                if (textLine == null) {
                    return
                }
                var topEdge = textY - topHeight
                val textArea = Rect(left, topEdge.toInt(), right, textY.toInt())
                c.drawRect(textArea, bgPaint)
                var bitmap = BitmapFactory.decodeResource(mContext.resources, group.drawable)
                topEdge += (topHeight / 2 - bitmap.height / 2).toInt()
                c.drawBitmap(
                    bitmap,
                    Rect(0, 0, bitmap.width, bitmap.height),
                    Rect(left, topEdge.toInt(), left + bitmap.width, (topEdge + bitmap.height).toInt()),
                    headTextPaint
                )
                val bounds = Rect()
                headTextPaint.getTextBounds(textLine, 0, textLine.length, bounds)
                val baseline =
                    textY - topHeight + (topHeight / 2 - fm.top / 2 - fm.bottom / 2)
                c.drawText(
                    textLine, (left + bitmap.width + mContext.dp2px(4)).toFloat(),
                    baseline, headTextPaint
                )
            }
            preGroupId = groupId
        }
    }

    /**
     * Position 0 is never first in a group and position 1 always is; from 2 up it compares groups
     * at pos - 2 and pos - 1, e.g. pos 5 compares getGroup(3) with getGroup(4). A null group on
     * either side yields false.
     */
    private fun isFirstInGroup(pos: Int): Boolean {
        if (pos == 0)
            return false
        else if (pos == 1)
            return true
        else {
            val preGroupId: Int?
            val groupId: Int?
            preGroupId = (callback.getGroup(pos - 2) as HomeMultipleItem?)?.itemType
            groupId = (callback.getGroup(pos - 1) as HomeMultipleItem?)?.itemType
            return if (preGroupId == null || groupId == null)
                false
            else !preGroupId.equals(groupId)
        }
    }

    /**
     * Supplies the group object for an index; the decoration casts it to HomeMultipleItem and
     * reads itemType, title and drawable, so a non-null object of another type throws
     * ClassCastException.
     */
    interface DecorationCallback {
        /**
         * 获取条目对应的分组对象
         */
        fun getGroup(position: Int): Any?
    }
}
