/*
 * Builds Retrofit service proxies on an OkHttp client whose shared setup is fixed here and
 * extended by subclasses. Each getService call builds a new client through getClient. getClient
 * adds basic request logging and five-second connect, read and write timeouts, then hands the
 * builder to handleBuilder. getClient does not use getSSLSocketFactory or getHostnameVerifier, so
 * they apply only where a caller installs them on a builder.
 */
package com.evdalio.sjgj.bjsjgj.model.api

import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.TimeUnit

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

abstract class BaseRetrofitClient {

    private fun getClient(): OkHttpClient {
        //创建okhttp的构建者
        val builder = OkHttpClient.Builder()
        //创建日志输出的拦截器并将日志输出的等级打开
        val logging: Interceptor? = HttpLoggingInterceptor().apply { setLevel(HttpLoggingInterceptor.Level.BASIC) }
        logging?.also { builder.addInterceptor(it) }
        //设置超时时间
        builder.connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            .readTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)

        // Runs last, after logging and timeouts are set, so a subclass can change those values;
        // its interceptors sit behind the logging interceptor, which logs requests before they are
        // changed.
        this.handleBuilder(builder)

        return builder.build()


    }

    /**
     * 处理已创建的okhttp的构建者
     */
    protected abstract fun handleBuilder(builder: OkHttpClient.Builder)


    /**
     * Each call builds a separate OkHttpClient; Retrofit requires baseUrl to end in a slash.
     */
    fun <S> getService(serviceClass: Class<S>, baseUrl: String): S {
        return Retrofit
            .Builder()
            .client(this.getClient())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(baseUrl)
            .build()
            .create(serviceClass)
    }




    /**
     * HTTPS
     */
    fun getSSLSocketFactory(): SSLSocketFactory? {
        try {
            val sslContext: SSLContext = SSLContext.getInstance("SSL")
            sslContext.init(null, getTrustManager(), SecureRandom())
            return sslContext.socketFactory
        } catch (e: Exception) {
            // Any setup failure is rethrown unchecked, so this method returns a factory or throws
            // and never returns null.
            throw RuntimeException(e)
        }
    }

    fun getHostnameVerifier(): HostnameVerifier? {
        return HttpsURLConnection.getDefaultHostnameVerifier()
    }

    private fun getTrustManager(): Array<TrustManager> {
        //使用系统默认的证书校验
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        return factory.trustManagers
    }




    companion object {

        const val MULTIPART_HEAD_PREFIX = "form-data; name="

        const val METHOD_POST = "POST"

        const val METHOD_GET = "GET"

        /**
         * Seconds, applied to each of the three timeouts.
         */
        private const val TIME_OUT = 5
    }
}
