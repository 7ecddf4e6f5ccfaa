// Stand-in for the app's backend (the server behind SjgjService, model/api): a local HTTP server
// (JDK com.sun.net.httpserver + Gson) that checks each request's sign as SjgjRetrofitClient makes it
// and answers in the SjgjResponse form {code, msg, data} from the state in Store.
package sjgj.server

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/** A refused request: code 501 = login missing or expired; any other code is shown as a toast. */
class Fail(msg: String, val code: Int = 700) : Exception(msg)

/** A reply with its own message. */
class Ok(val data: Any?, val msg: String)

/** A request's parameters: query, form fields (a JSON body) or multipart text parts. */
class Req(val params: Map<String, String>, val signed: Boolean, val json: JsonObject?,
          val files: Map<String, ByteArray>, val token: String?) {
    fun str(name: String) = params[name] ?: throw Fail("缺少参数$name", 401)
    fun int(name: String) = str(name).toIntOrNull() ?: throw Fail("参数${name}有误", 401)
}

val out = GsonBuilder().disableHtmlEscaping().setExclusionStrategies(object : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes) = f.getAnnotation(Hidden::class.java) != null
    override fun shouldSkipClass(c: Class<*>) = false
}).create()

/** Lower-case hex MD5 of the UTF-8 bytes, as Md5Utils.string2MD5. */
fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

/** SjgjRetrofitClient's rule: MD5 of the sorted "k=v&" pairs + "sjgjappkey=" + md5(timestamp)[8, 16). */
fun signOf(params: Map<String, String>, timestamp: String) =
    md5(params.filterKeys { it != "sign" && it != "timestamp" }.toSortedMap().entries
        .joinToString("") { "${it.key}=${it.value}&" } + "sjgjappkey=" + md5(timestamp).substring(8, 16))

object SjgjServer {
    // Posts that carry no form fields: @Body JSON (checkupdate, terminal, profile(User)) or none.
    private val UNSIGNED = setOf("/wx/home/checkupdate", "/wx/user/terminal", "/wx/auth/profile",
        "/wx/user/sign", "/wx/user/isSign", "/wx/auth/cancelaccount")
    private var http: HttpServer? = null
    private val dataFile get() = System.getProperty("sjgj.serverData") ?: "stubs/server/data.json"

    /** The state, seeded from the data file (tests read captcha and SMS codes from it). */
    lateinit var store: Store
        private set

    /** Starts the server once on 127.0.0.1 (port 0 = a free one); returns its base URL. */
    @Synchronized
    fun start(port: Int = 0): String {
        http?.let { return store.base }
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        store = Store(dataFile, "http://127.0.0.1:${server.address.port}/")
        server.createContext("/") { handle(it) }
        server.executor = Executors.newCachedThreadPool { Thread(it, "sjgj-server").apply { isDaemon = true } }
        server.start()
        http = server
        return store.base
    }

    /** Drops all state and seeds it again from the data file. */
    @Synchronized
    fun reset() {
        store = Store(dataFile, store.base)
    }

    private fun handle(ex: HttpExchange) {
        val (type, body) = try {
            synchronized(this) { serve(ex) }
        } catch (e: Exception) {
            e.printStackTrace()
            reply(500, "服务器错误", null)
        }
        if (type.isNotEmpty()) ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(if (type.isEmpty()) 404 else 200, body.size.toLong().takeIf { it > 0 } ?: -1)
        ex.responseBody.use { it.write(body) }
    }

    private fun reply(code: Int, msg: String, data: Any?) =
        "application/json;charset=UTF-8" to out.toJson(mapOf("code" to code, "msg" to msg, "data" to data)).toByteArray()

    private fun serve(ex: HttpExchange): Pair<String, ByteArray> {
        val path = ex.requestURI.path
        val name = path.substringAfterLast('/')
        when {
            path.startsWith("/img/") -> return "image/png" to png(48, 48) { x, y -> (name.hashCode() + x * y) and 0xff }
            path.startsWith("/media/") -> return "audio/wav" to wav(800)
            path.startsWith("/download/") -> return "application/vnd.android.package-archive" to apk(4096)
            path.startsWith("/wx/storage/fetch/") -> return store.files[name]?.let { "image/jpeg" to it } ?: ("" to ByteArray(0))
        }
        val route = store.routes["${ex.requestMethod} $path"] ?: return "" to ByteArray(0)
        val raw = ex.requestBody.readBytes()
        val ctype = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val params = query(ex.requestURI.rawQuery)
        val files = HashMap<String, ByteArray>()
        var json: JsonObject? = null
        if (ctype.startsWith("multipart/")) {
            multipart(raw, ctype, params, files)
        } else if (ex.requestMethod == "POST" && raw.isNotEmpty()) {
            json = JsonParser.parseString(String(raw)).asJsonObject
            json.entrySet().forEach { (k, v) -> params[k] = if (v.isJsonPrimitive) v.asString else v.toString() }
        }
        val signed = ex.requestMethod == "GET" || ctype.startsWith("multipart/") || "sign" in params || path !in UNSIGNED
        if (signed && (params["timestamp"].isNullOrEmpty() || params["sign"] != signOf(params, params["timestamp"]!!))) {
            return reply(402, "签名错误", null)
        }
        return try {
            val result = route(Req(params, signed, json, files, ex.requestHeaders.getFirst("X-Litemall-Token")))
            if (result is Ok) reply(0, result.msg, result.data) else reply(0, "成功", result)
        } catch (e: Fail) {
            reply(e.code, e.message!!, null)
        }
    }

    private fun query(q: String?): MutableMap<String, String> {
        val m = LinkedHashMap<String, String>()
        q?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            val k = URLDecoder.decode(it.substringBefore('='), "UTF-8")
            if (k !in m) m[k] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        return m
    }

    // Text parts go to params, file parts (with a filename, not text/*) to files.
    private fun multipart(raw: ByteArray, ctype: String, params: MutableMap<String, String>, files: MutableMap<String, ByteArray>) {
        val boundary = ctype.substringAfter("boundary=").trim('"')
        for (part in String(raw, Charsets.ISO_8859_1).split("--$boundary")) {
            val end = part.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: continue
            val head = part.substring(0, end)
            val name = Regex("""[; ]name="([^"]*)"""").find(head)?.groupValues?.get(1) ?: continue
            val body = part.substring(end + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            if ("filename=" in head && !Regex("(?i)content-type: *text/").containsMatchIn(head)) files[name] = body
            else params[name] = String(body)
        }
    }
}

/** A grayscale PNG of w x h pixels, each pixel's gray from px. */
fun png(w: Int, h: Int, px: (Int, Int) -> Int): ByteArray {
    val raw = ByteArrayOutputStream()
    for (y in 0 until h) {
        raw.write(0)
        for (x in 0 until w) raw.write(px(x, y))
    }
    val z = ByteArrayOutputStream()
    DeflaterOutputStream(z).use { it.write(raw.toByteArray()) }
    val png = ByteArrayOutputStream()
    val d = DataOutputStream(png)
    fun chunk(type: String, data: ByteArray) {
        val td = type.toByteArray() + data
        d.writeInt(data.size)
        d.write(td)
        d.writeInt(CRC32().apply { update(td) }.value.toInt())
    }
    d.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
    chunk("IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(8).put(0).put(0).put(0).put(0).array())
    chunk("IDAT", z.toByteArray())
    chunk("IEND", ByteArray(0))
    return png.toByteArray()
}

// Digits 0-9 in a 3 x 5 font, row by row.
private val FONT = listOf("111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
    "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111")

/** The captcha picture: the code's digits drawn 4 pixels a font dot, with a little noise. */
fun captchaPng(code: String): ByteArray {
    val s = 4
    return png((code.length * 4 + 1) * s, 7 * s) { x, y ->
        val cx = x / s - 1
        val cy = y / s - 1
        val digit = cx / 4
        val ink = cx >= 0 && cy in 0..4 && cx % 4 < 3 && digit < code.length &&
                FONT[code[digit] - '0'][cy * 3 + cx % 4] == '1'
        if (ink) 30 else if ((x * 7 + y * 13) % 17 == 0) 170 else 255
    }
}

/** n samples of 8-bit mono silence at 8 kHz. */
fun wav(n: Int): ByteArray = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN)
    .put("RIFF".toByteArray()).putInt(36 + n).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
    .putInt(8000).putInt(8000).putShort(1).putShort(8).put("data".toByteArray()).putInt(n)
    .put(ByteArray(n) { -128 }).array()

/** Bytes standing in for the update's APK (a zip header and filler). */
fun apk(n: Int) = ByteArray(n) { i -> if (i < 4) byteArrayOf(80, 75, 3, 4)[i] else (i % 251).toByte() }

fun main(args: Array<String>) {
    println("sjgj server stand-in at " + SjgjServer.start(args.firstOrNull()?.toInt() ?: 8080))
}
