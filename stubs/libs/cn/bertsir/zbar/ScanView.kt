// Stands in for zBarLibary's ScanView, the frame drawn over the camera preview: corner marks round
// the scan area and a scan line across it (still here, as no camera runs).
package cn.bertsir.zbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class ScanView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint()
    // 1: a square frame for QR codes, otherwise a wide one for bar codes
    private var type = 1
    private var cornerColor = Color.WHITE
    private var lineColor = Color.WHITE

    fun setType(type: Int) {
        this.type = type
        invalidate()
    }

    fun setCornerColor(color: Int) {
        cornerColor = color
        invalidate()
    }

    /** The line does not move here. */
    fun setLineSpeed(speed: Int) {}

    fun setLineColor(color: Int) {
        lineColor = color
        invalidate()
    }

    /** One line style only. */
    fun setScanLineStyle(style: Int) {}

    override fun onDraw(canvas: Canvas) {
        val w = width * 0.7f
        val h = if (type == 1) w else w / 2
        val left = (width - w) / 2
        val top = (height - h) / 2
        val len = w / 8
        val stroke = resources.displayMetrics.density * 4
        paint.color = cornerColor
        // Each corner: a horizontal and a vertical arm, drawn inwards.
        for ((x, sx) in listOf(left to 1, left + w to -1)) {
            for ((y, sy) in listOf(top to 1, top + h to -1)) {
                drawRect(canvas, x, y, x + sx * len, y + sy * stroke)
                drawRect(canvas, x, y, x + sx * stroke, y + sy * len)
            }
        }
        paint.color = lineColor
        canvas.drawRect(left, top + h / 2, left + w, top + h / 2 + stroke / 2, paint)
    }

    private fun drawRect(canvas: Canvas, x1: Float, y1: Float, x2: Float, y2: Float) =
        canvas.drawRect(minOf(x1, x2), minOf(y1, y2), maxOf(x1, x2), maxOf(y1, y2), paint)
}
