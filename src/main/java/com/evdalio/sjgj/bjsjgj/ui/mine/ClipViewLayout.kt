/*
 * Holds one decoded bitmap, a matrix that places it in the view, and a square frame centered in
 * the view. A size change rebuilds the frame and refits the image. Drags and pinches change the
 * matrix, and coverFrame then pushes it back so the frame stays covered. onDraw and clip() draw
 * through the same matrix, so clip() returns exactly the pixels shown inside the frame, at screen
 * resolution.
 */
package com.evdalio.sjgj.bjsjgj.ui.mine

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

/**
 * Shows an image under a fixed square frame; the user moves and zooms the image, and clip()
 * returns the part inside the frame. The image always covers the frame.
 */
class ClipViewLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * Null until setImageSrc decodes an image; drawing, clipping and fitting skip their work
     * without it.
     */
    private var bitmap: Bitmap? = null
    /**
     * Maps bitmap pixels to view coordinates. Only fitImage, the gestures and coverFrame change
     * it.
     */
    private val imageMatrix = Matrix()
    private val frame = RectF()
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    /**
     * A translucent black drawn over everything outside the frame.
     */
    private val shadePaint = Paint().apply { color = 0x99000000.toInt() }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = resources.displayMetrics.density
    }
    /**
     * The last position of the first pointer; moves are applied as the difference from it.
     */
    private var lastX = 0f
    private var lastY = 0f
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Scales around the fingers' focus point. coverFrame then undoes any zoom-out that
            // would leave part of the frame uncovered.
            imageMatrix.postScale(detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY)
            coverFrame()
            return true
        }
    })

    /**
     * Loads the image of uri (file or content), scaled down to at most MAX_SIDE pixels a side.
     */
    fun setImageSrc(uri: Uri?) {
        bitmap = uri?.let {
            // The first pass reads only the image size, so the full image is not decoded just to
            // measure it.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            context.contentResolver.openInputStream(it)?.use { s -> BitmapFactory.decodeStream(s, null, bounds) }
            var sample = 1
            // Doubles the sample until the longer side fits. A 5000x3000 image goes 1, then 2
            // (2500 is still over 2048), then 4 (1250 fits), so it decodes at about 1250x750.
            while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
            val options = BitmapFactory.Options().apply { inSampleSize = sample }
            // The stream is opened a second time because the bounds pass consumed the first one. A
            // uri that cannot be opened leaves bitmap null.
            context.contentResolver.openInputStream(it)?.use { s -> BitmapFactory.decodeStream(s, null, options) }
        }
        // Every new image resets position and zoom. Before layout the frame is empty and fitImage
        // does nothing; onSizeChanged fits the image later.
        fitImage()
        invalidate()
    }

    /**
     * The part of the image inside the frame, null without an image or before layout.
     */
    fun clip(): Bitmap? {
        val image = bitmap ?: return null
        if (frame.isEmpty) return null
        // The output has the frame's size in view pixels, so its resolution depends on the screen,
        // not on the source image.
        val out = Bitmap.createBitmap(frame.width().toInt(), frame.height().toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        canvas.translate(-frame.left, -frame.top)
        canvas.drawBitmap(image, imageMatrix, paint)
        return out
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The side is the shorter view side minus 30 dp on each side. A 1080x1920 view at density
        // 3 gets 1080 - 180 = 900 px, centered.
        val side = minOf(w, h) - 2 * FRAME_MARGIN_DP * resources.displayMetrics.density
        frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2)
        fitImage()
    }

    override fun onDraw(canvas: Canvas) {
        bitmap?.let { canvas.drawBitmap(it, imageMatrix, paint) }
        // Four strips around the frame shade the outside without covering the frame itself.
        canvas.drawRect(0f, 0f, width.toFloat(), frame.top, shadePaint)
        canvas.drawRect(0f, frame.bottom, width.toFloat(), height.toFloat(), shadePaint)
        canvas.drawRect(0f, frame.top, frame.left, frame.bottom, shadePaint)
        canvas.drawRect(frame.right, frame.top, width.toFloat(), frame.bottom, shadePaint)
        canvas.drawRect(frame, framePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            // The reference point is reset whenever a pointer goes down or up, so the next move
            // does not jump by the distance between fingers.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP -> {
                lastX = event.getX(0)
                lastY = event.getY(0)
            }
            // Drags are ignored during a pinch, so the scale gesture alone changes the matrix
            // then.
            MotionEvent.ACTION_MOVE -> if (!scaleDetector.isInProgress) {
                imageMatrix.postTranslate(event.getX(0) - lastX, event.getY(0) - lastY)
                coverFrame()
                lastX = event.getX(0)
                lastY = event.getY(0)
            }
        }
        return true
    }

    /**
     * Scales the image to just cover the frame, centered on it.
     */
    private fun fitImage() {
        val image = bitmap ?: return
        if (frame.isEmpty) return
        // Takes the larger ratio so that both sides cover the frame. A 400x200 image in a 300 px
        // frame scales by max(0.75, 1.5) = 1.5 to 600x300 and is then centered.
        val scale = maxOf(frame.width() / image.width, frame.height() / image.height)
        imageMatrix.setScale(scale, scale)
        imageMatrix.postTranslate(frame.centerX() - image.width * scale / 2, frame.centerY() - image.height * scale / 2)
    }

    /**
     * Keeps the frame inside the image: zooms back in and moves the image as needed.
     */
    private fun coverFrame() {
        val image = bitmap ?: return
        val rect = RectF(0f, 0f, image.width.toFloat(), image.height.toFloat())
        imageMatrix.mapRect(rect)
        // This is above 1 only when the image has shrunk below the frame on some side; it is then
        // scaled about the frame's center until it just covers.
        val zoom = maxOf(frame.width() / rect.width(), frame.height() / rect.height())
        if (zoom > 1f) {
            imageMatrix.postScale(zoom, zoom, frame.centerX(), frame.centerY())
            rect.set(0f, 0f, image.width.toFloat(), image.height.toFloat())
            imageMatrix.mapRect(rect)
        }
        // Moves the image by exactly the gap on the side pulled inside the frame. An image left
        // edge at 120 with the frame left at 100 gives dx = -20. After the zoom the image is at
        // least frame-sized, so only one side per axis can show a gap.
        val dx = if (rect.left > frame.left) frame.left - rect.left else if (rect.right < frame.right) frame.right - rect.right else 0f
        val dy = if (rect.top > frame.top) frame.top - rect.top else if (rect.bottom < frame.bottom) frame.bottom - rect.bottom else 0f
        imageMatrix.postTranslate(dx, dy)
        invalidate()
    }

    companion object {
        private const val MAX_SIDE = 2048
        private const val FRAME_MARGIN_DP = 30
    }
}
