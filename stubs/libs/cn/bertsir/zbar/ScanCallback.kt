// Stands in for zBarLibary's ScanCallback: receives what the preview decoded.
package cn.bertsir.zbar

import cn.bertsir.zbar.Qr.ScanResult

interface ScanCallback {
    fun onScanResult(result: ScanResult)
}
