// Stands in for zBarLibary's CameraPreview, the camera view that decodes QR codes. There is no
// camera here: it stays dark, and a decoded text is fed to it by onDecoded(), as the camera and
// the decoder would, and goes on to the scan callback while the preview is started.
package cn.bertsir.zbar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import cn.bertsir.zbar.Qr.ScanResult
import cn.bertsir.zbar.Qr.Symbol

class CameraPreview(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var callback: ScanCallback? = null
    private var started = false

    init {
        setBackgroundColor(Color.BLACK)
    }

    fun setScanCallback(callback: ScanCallback) {
        this.callback = callback
    }

    fun start() {
        started = true
    }

    fun stop() {
        started = false
    }

    /** No camera, so no flash to switch. */
    fun setFlash(flash: Boolean) {}

    fun onDecoded(text: String) {
        if (!started) return
        callback?.onScanResult(ScanResult(text))
        if (!Symbol.looperScan) stop()
    }
}
