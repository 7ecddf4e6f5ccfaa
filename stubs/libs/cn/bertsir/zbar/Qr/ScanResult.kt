// Stands in for zBarLibary's Qr.ScanResult: a decoded text.
package cn.bertsir.zbar.Qr

class ScanResult(val content: String)
