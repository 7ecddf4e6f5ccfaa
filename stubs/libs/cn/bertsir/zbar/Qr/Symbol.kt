// Stands in for zBarLibary's Qr.Symbol: the scan settings, set before the preview starts.
package cn.bertsir.zbar.Qr

object Symbol {
    var scanType = 0
    var is_only_scan_center = false
    var is_auto_zoom = false
    var doubleEngine = false
    // false: the preview stops after its first result
    var looperScan = false
    var looperWaitTime = 0
    var screenWidth = 0
    var screenHeight = 0
}
