/*
 * Connects the page's bridge to BridgeWebView. Any URL that starts with SCHEME is decoded and
 * passed to handleMessage instead of being loaded, and the bridge script is injected again after
 * every page finishes.
 */
package com.evdalio.sjgj.bjsjgj.jsbridge

import android.net.Uri
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * Injects the bridge script when a page finishes and hands the page's bridge URLs to webView.
 */
open class BridgeWebViewClient(private val webView: BridgeWebView) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url != null && url.startsWith(BridgeWebView.SCHEME)) {
            // Everything after the first '?' is the URI-encoded message JSON; returning true stops
            // the WebView from navigating to it.
            webView.handleMessage(Uri.decode(url.substringAfter('?')))
            return true
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    /**
     * Sends the request-based variant through the String version, so both entry points behave the
     * same.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
        shouldOverrideUrlLoading(view, request?.url?.toString())

    override fun onPageFinished(webView: WebView?, url: String?) {
        super.onPageFinished(webView, url)
        this.webView.injectBridge()
    }
}
