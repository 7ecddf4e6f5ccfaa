/*
 * Clips the normal ImageView drawing to a circle centered in the view. The path is rebuilt on
 * every draw, so it follows size changes.
 */
package com.evdalio.sjgj.bjsjgj.ui.mine

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView that shows its image center-cropped into the largest circle that fits.
 */
class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val circle = Path()

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    override fun onDraw(canvas: Canvas) {
        circle.reset()
        // The radius is half the shorter side: a 200x120 view gets a circle of radius 60 centered
        // at (100, 60).
        circle.addCircle(width / 2f, height / 2f, minOf(width, height) / 2f, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(circle)
        super.onDraw(canvas)
        // Restoring removes the clip, so anything drawn after the image is not cut to the circle.
        canvas.restore()
    }
}
