/*
 * Runs an Alipay payment off the main thread and hands the SDK's result back through a Handler the
 * caller supplies. A lazily built cached thread pool names each thread and logs any uncaught
 * error. payByResult submits a task that calls PayTask.payV2 and then posts a message tagged
 * SDK_PAY_FLAG whose obj is the result map.
 */
package com.evdalio.sjgj.bjsjgj.pay.alipay

import android.app.Activity
import android.os.Handler
import android.os.Message
import com.alipay.sdk.app.PayTask
import com.tellevel.androidutilktx.ext.logd
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

object AlipayUtils {

    const val SDK_PAY_FLAG = 1

    private val threadPool: ExecutorService by lazy {
        Executors.newCachedThreadPool(object : ThreadFactory {
            var count = 0
            override fun newThread(r: Runnable?): Thread {
                // The post-increment numbers threads from zero, so the first thread is named
                // newThreadPool_0 and the next newThreadPool_1.
                val t = Thread(r, "newThreadPool_" + count++)
                t.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
                    val name = t.name
                    logd(name, "AlipayUtils")
                    e.printStackTrace()
                }
                return t
            }
        })
    }

    /**
     * 在线程池中发起支付，结果通过 mHandler 以 SDK_PAY_FLAG 消息返回
     */
    fun payByResult(activity: Activity, payinfo: String, mHandler: Handler) {

        val payTask = Runnable {
            // payV2 blocks until the payment flow ends, which is why it runs on the pool and not
            // on the UI thread.
            val result = PayTask(activity).payV2(payinfo, true);
            logd(result.toString(), "AlipayUtils")
            val message = Message();
            message.what = SDK_PAY_FLAG;
            message.obj = result
            // The receiving handler should check what against SDK_PAY_FLAG and can wrap obj in
            // PayResult to read the fields.
            mHandler.sendMessage(message)
        }
        threadPool.execute(payTask)

    }
}
