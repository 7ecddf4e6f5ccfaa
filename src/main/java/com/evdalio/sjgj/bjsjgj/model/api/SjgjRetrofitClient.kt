/*
 * Provides the app's single Retrofit service for SjgjService, built lazily when service is first
 * read. handleBuilder gives its client a 10 MB response cache under the app cache directory. It
 * also adds three interceptors that run in the order added: a token header, an offline cache
 * switch, then request signing. Signing sorts GET query parameters, or POST form and multipart
 * text fields, by name and hashes them with a key derived from a timestamp, then adds timestamp
 * and sign to the request; POST form bodies are resent as JSON. App.CONTEXT must be set before
 * service is first read.
 */
package com.evdalio.sjgj.bjsjgj.model.api

import com.tellevel.androidutilktx.ext.Md5Utils
import com.tellevel.androidutilktx.ext.loge
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.utils.NetWorkUtils

import java.io.File
import java.net.URLDecoder
import java.util.TreeMap

import kotlin.TypeCastException

import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import okio.Buffer

object SjgjRetrofitClient :BaseRetrofitClient() {
    /**
     * Lazy, so getService and its OkHttp client are built once, on first access, and every caller
     * shares them.
     */
    val service : SjgjService by lazy {
        getService(SjgjService::class.java,SjgjService.BASE_URL)
    }

    override fun handleBuilder(builder: OkHttpClient.Builder) {
        //设置缓存路径
        val responseCacheDirectory = File(App.CONTEXT.cacheDir, "sjgjResponse")
        val cache =
            Cache(responseCacheDirectory, 10 * 1024 * 1024)
        //自定义Token拦截器
        builder.cache(cache)
            .addInterceptor(Interceptor {
                var request: Request = it.request()
                // Requests go without the header while no user or token is set.
                if (null != App.CURRENT_USER?.token) {//拦截器
                    request = request.newBuilder()
                        .addHeader("X-Litemall-Token", App.CURRENT_USER?.token).build()
                  }
                it.proceed(request)
            })
            .addInterceptor(Interceptor {
                var request: Request = it.request()
                // With no network, FORCE_CACHE makes OkHttp answer from the response cache only;
                // with nothing cached it returns a 504 instead of reaching the network.
                if (!NetWorkUtils.isNetworkAvailable(App.CONTEXT)) {
                    request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build()
                }
                val response: Response = it.proceed(request)
                //下面构建的响应未被使用，返回的是原响应
                if (!NetWorkUtils.isNetworkAvailable(App.CONTEXT)) {
                    //无网络时
                    val maxAge = 60 * 60
                    response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, max-age=$maxAge")
                        .build()
                } else {
                    //有网络时
                    val maxStale = 60 * 60 * 24 * 28
                    response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, only-if-cached, max-stale=$maxStale")
                        .build()
                }

                response
            })
            .addInterceptor(Interceptor {
                var request = it.request()
                // Runs after the token and cache interceptors, so signing works on the request
                // they produced; methods other than GET and POST pass on unsigned.
                request = if(request.method() == METHOD_GET){//拦截器
                    signGetParams(request)
                }else if(request.method() == METHOD_POST){
                    signPostParams(request)
                }else{
                    request
                }
                it.proceed(request)
            })
    }

    /**
     * Example: for ?b=2&a=1 at time T the signed string is a=1&b=2&sjgjappkey=K, where K is
     * getEncryptKey(T); the URL then gains timestamp=T and sign, the MD5 of that string, and the
     * original parameters stay in place.
     */
    private fun signGetParams(request:Request):Request{

        val httpUrl:HttpUrl = request.url()
        val set = httpUrl.queryParameterNames()

        val list = ArrayList<String>()
        list.addAll(set)

        //处理参数,按字母顺序
        //排序
        val map = TreeMap<String,String>()
        for(name in list){
            // The TreeMap keeps one entry per name in sorted order; for a repeated name,
            // queryParameter gives its first value.
            map.put(name,httpUrl.queryParameter(name).toString())
        }

        //拼接参数并重新签名
        val urlBuilder = httpUrl.newBuilder()
        val stringBuffer = StringBuffer()
        for (entry in map.entries) {
            stringBuffer.append(entry.key + "=" + entry.value)
            stringBuffer.append("&")
        }

        val timeStamp = getTimeStamp()
        urlBuilder.addQueryParameter("timestamp",timeStamp)
        // The timestamp is not itself in the signed string; it enters only through the key derived
        // from it.
        stringBuffer.append("sjgjappkey=${getEncryptKey(timeStamp)}")
        urlBuilder.addQueryParameter("sign",Md5Utils.string2MD5(stringBuffer.toString()))

        //新的请求

        val newRequest = request.newBuilder()
            .url(urlBuilder.build())
            .build()
        return newRequest
    }

    private fun signPostParams(request:Request):Request{


        // Multipart bodies keep all their parts except text parts without headers, and only text
        // parts with a form-data name are signed; file and other non-text parts are copied
        // unsigned.
        if(request.body() is MultipartBody){//加参数

            val requestBody: RequestBody = request.body() ?: throw  TypeCastException("null cannot be cast to non-null type okhttp3.MultipartBody")

            val parts = (requestBody as MultipartBody).parts()
            val multipartBodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)

            val map = TreeMap<String,String>()

            for (part in parts) {
                // Matches the top-level media type, so text/plain counts and a part with no
                // content type does not.
                if("text" == part.body().contentType()?.type()){

                    val headers = part.headers()
                    if(null != headers && headers.size() != 0){
                        val names = headers.names()

                        var headName:String? = null
                        for(name in names){
                            if(headers[name]?.contains(MULTIPART_HEAD_PREFIX) == true){
                                headName = headers[name]
                                break
                            }
                        }
                        if(null != headName ){
                            // For example, form-data; name="title" becomes title once the prefix
                            // and then the quotes are removed.
                            val param = headName.replace(MULTIPART_HEAD_PREFIX,"")
                                    .replace("\"","")
                            val buffer = Buffer()
                            // Writes the part body into a buffer to read its value as UTF-8 for
                            // the signature; the part itself is still added unchanged below.
                            part.body().writeTo(buffer)
                            val paramValue = buffer.readUtf8()
                            map[param] = paramValue
                        }

                    }else{
                        //没有头部的文本部分不加入新的请求体
                        continue
                    }
                }
                // Reached for non-text parts and for text parts with headers, whether or not a
                // name was found.
                multipartBodyBuilder.addPart(part)
            }
            val stringBuffer = StringBuffer()
            for (entry in map.entries) {
                stringBuffer.append(entry.key + "=" + entry.value)
                stringBuffer.append("&")

            }
            val timeStamp = getTimeStamp()
            // timestamp and sign go after the copied parts, and sign is computed the same way as
            // for GET.
            multipartBodyBuilder.addFormDataPart("timestamp",timeStamp)
            stringBuffer.append("sjgjappkey=${getEncryptKey(timeStamp)}")
            multipartBodyBuilder.addFormDataPart("sign",Md5Utils.string2MD5(stringBuffer.toString()))
            val newRequestBody = multipartBodyBuilder.build()

            // post() replaces the body, so the boundary and content type come from the rebuilt
            // multipart body.
            val newRequest = request.newBuilder()
                .post(newRequestBody)
                .build()
            return newRequest

        }else if(request.body() is FormBody){
            val requestBody: RequestBody = request.body() ?: throw  TypeCastException("null cannot be cast to non-null type okhttp3.FormBody")
            val formBody = requestBody as FormBody

            val map = TreeMap<String,String>()
            val body = JsonObject()
            //加签

            val bodySize = formBody.size()

            // Names stay URL-encoded while values are decoded, so the signature and the JSON use
            // the encoded names; a repeated name keeps its last value.
            for(index in 0 until bodySize){
                val encodedName = formBody.encodedName(index)
                val decode = formBody.encodedValue(index)
                val value = URLDecoder.decode(decode,"UTF-8")
                map.put(encodedName,value)
            }

            val stringBuffer = StringBuffer()
            for (entry in map.entries) {
                stringBuffer.append(entry.key + "=" + entry.value)
                stringBuffer.append("&")
                body.addProperty(entry.key,entry.value)

            }

            val timeStamp = getTimeStamp()
            body.addProperty("timestamp",timeStamp)
            stringBuffer.append("sjgjappkey=${getEncryptKey(timeStamp)}")
            body.addProperty("sign",Md5Utils.string2MD5(stringBuffer.toString()))

            // The form body becomes a JSON object of the sorted fields plus timestamp and sign,
            // such as {"a":"1","timestamp":"T","sign":"..."}, sent with this content type.
            val type = MediaType.parse("application/json; charset=utf-8")

            // The names only: the values hold the password
            loge(body.keySet().toString())
            val newRequestBody = RequestBody.create(type,Gson().toJson(body))

            val newRequest = request.newBuilder()
                .post(newRequestBody)
                .build()
            return newRequest
        }
        // Bodies that are neither multipart nor form, including a missing body, pass through
        // unsigned.
        return request

    }

    private fun getEncryptKey(timeStamp:String):String{//加密规则：
        //1.取time的md5作为加密key
        val key = Md5Utils.string2MD5(timeStamp)

        // Takes characters 8 to 15 of the timestamp's MD5 string as an 8-character key, so the
        // digest string must be at least 16 characters long.
        return key.substring(8,16)
    }

    /**
     * Epoch milliseconds as a decimal string; the same value is sent as timestamp and passed to
     * getEncryptKey.
     */
    private fun getTimeStamp():String = System.currentTimeMillis().toString()



}
