package com.evdalio.sjgj.bjsjgj.jsbridge

import android.content.Context
import android.util.AttributeSet
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tencent.smtt.sdk.WebView

/**
 * An X5 WebView whose pages call native handlers by name. The page side is the script injected
 * when a page finishes: WebViewJavascriptBridge.callHandler(name, data, callback) sends
 * "sjbridge://message?" + the URI-encoded message JSON, BridgeWebViewClient intercepts it, and the
 * handler's answer reaches callback through WebViewJavascriptBridge._handleResponse.
 */
class BridgeWebView : WebView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val handlers = HashMap<String, BridgeHandler>()

    init {
        settings.javaScriptEnabled = true
        webViewClient = BridgeWebViewClient(this)
    }

    fun registerHandler(handlerName: String, handler: BridgeHandler) {
        handlers[handlerName] = handler
    }

    /**
     * Handles one message of the page, as carried by the bridge URL:
     * {"handlerName": name, "data": a string or any JSON, "callbackId": absent when no answer is wanted}.
     */
    fun handleMessage(message: String) {
        val json = JsonParser.parseString(message).asJsonObject
        val handler = handlers[json.get("handlerName")?.asString] ?: return
        val data = json.get("data")?.let {
            when {
                it.isJsonNull -> null
                it.isJsonPrimitive -> it.asString
                else -> it.toString()
            }
        }
        val callbackId = json.get("callbackId")?.takeUnless { it.isJsonNull }?.asString
        handler.handler(data, object : CallBackFunction {
            override fun onCallBack(data: String?) {
                if (callbackId != null) {
                    val response = JsonObject()
                    response.addProperty("responseId", callbackId)
                    response.addProperty("responseData", data)
                    loadUrl("javascript:WebViewJavascriptBridge._handleResponse($response);")
                }
            }
        })
    }

    internal fun injectBridge() {
        loadUrl("javascript:$BRIDGE_JS")
    }

    companion object {
        internal const val SCHEME = "sjbridge://"

        private const val BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;var n=0,cbs={};" +
                "window.WebViewJavascriptBridge={callHandler:function(name,data,cb){var m={handlerName:name,data:data};" +
                "if(cb){m.callbackId='cb_'+(++n);cbs[m.callbackId]=cb;}" +
                "var f=document.createElement('iframe');f.style.display='none';" +
                "f.src='$SCHEME'+'message?'+encodeURIComponent(JSON.stringify(m));" +
                "document.documentElement.appendChild(f);setTimeout(function(){f.parentNode.removeChild(f);},0);}," +
                "_handleResponse:function(r){var cb=cbs[r.responseId];if(cb){delete cbs[r.responseId];cb(r.responseData);}}};" +
                "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady',false,false);" +
                "document.dispatchEvent(e);})();"
    }
}
