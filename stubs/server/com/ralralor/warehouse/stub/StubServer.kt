// Part of the stand-in for the app's backend: the HTTP server, the envelope and /files/.
package com.ralralor.warehouse.stub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlin.text.Charsets.ISO_8859_1
import kotlin.text.Charsets.UTF_8

class StubServer(seedFile: File = File("stubs/server/seed.json")) {
    val state = State(seedFile)

    private val router = Router().apply {
        accountRoutes(state)
        commonRoutes(state)
        messageRoutes(state)
        storeRoutes(state)
        supplyRoutes(state)
        batchPurchaseRoutes(state)
        sortRoutes(state)
    }

    /** Nulls are sent: the app tells an unsorted line (sortNum) and an order nobody was given (sortingAssignPerson) by null. */
    private val gson: Gson = GsonBuilder().disableHtmlEscaping().serializeNulls().create()
    private var server: HttpServer? = null

    /** While set, every call answers a server error: how tests see a screen take a failed request. */
    var failing = false

    val baseUrl: String get() = "http://127.0.0.1:${server!!.address.port}"

    /** Port 0 takes a free port. */
    fun start(port: Int = 0): StubServer {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            if (ex.requestMethod == "GET" && path.startsWith("/files/")) {
                val bytes = synchronized(state) { state.files[path.removePrefix("/files/")] }
                if (bytes == null) send(ex, 404, "text/plain", ByteArray(0))
                else send(ex, 200, contentType(path), bytes)
                return
            }
            val answer = synchronized(state) { answer(ex, path) }
            send(ex, 200, "application/json;charset=UTF-8", gson.toJson(answer).toByteArray(UTF_8))
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            ex.close()
        }
    }

    private fun answer(ex: HttpExchange, path: String): JsonObject {
        if (failing) return failure(500, "服务器内部错误")
        val route = router.routes["${ex.requestMethod} $path"] ?: return failure(404, "接口不存在: $path")
        val token = ex.requestHeaders.getFirst("X-Access-Token").orEmpty()
        val user = state.tokens[token]
        if (!route.open && user == null) return failure(501, "Token失效，请重新登录")
        return try {
            val bytes = ex.requestBody.readBytes()
            val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
            val multipart = type.startsWith("multipart/")
            val body = if (multipart || bytes.isEmpty()) JsonObject()
            else JsonParser.parseString(String(bytes, UTF_8)).let { if (it.isJsonObject) it.asJsonObject else JsonObject() }
            val call = Call(user, token, query(ex.requestURI.rawQuery), body, if (multipart) files(type, bytes) else emptyList(), baseUrl)
            val result = route.handler(call)
            JsonObject().apply {
                addProperty("success", "true")
                addProperty("code", "200")
                addProperty("message", call.message)
                if (result != null && result != Unit) add("result", gson.toJsonTree(result))
                addProperty("timestamp", System.currentTimeMillis())
            }
        } catch (e: ApiError) {
            failure(e.code, e.message.orEmpty())
        } catch (e: Exception) {
            e.printStackTrace()
            failure(500, "服务器内部错误: $e")
        }
    }

    private fun failure(code: Int, message: String) = JsonObject().apply {
        addProperty("success", "false")
        addProperty("code", code.toString())
        addProperty("message", message)
        addProperty("timestamp", System.currentTimeMillis())
    }

    /** The app does not encode its query; OkHttp percent-encodes what must be, and leaves '+' as it is. */
    private fun query(raw: String?): Map<String, String> =
        raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            decode(it.substringBefore("=")) to decode(it.substringAfter("=", ""))
        }

    private fun decode(s: String): String =
        try { URLDecoder.decode(s.replace("+", "%2B"), "UTF-8") } catch (e: IllegalArgumentException) { s }

    /** Parts named `files` of a multipart/form-data body. */
    private fun files(type: String, bytes: ByteArray): List<UploadedFile> {
        val boundary = Regex("boundary=\"?([^\";]+)").find(type)?.groupValues?.get(1) ?: return emptyList()
        return String(bytes, ISO_8859_1).split("--$boundary").mapNotNull { part ->
            val end = part.indexOf("\r\n\r\n")
            if (end < 0) return@mapNotNull null
            val head = String(part.substring(0, end).toByteArray(ISO_8859_1), UTF_8)
            if (!Regex("""[;\s]name="files"""").containsMatchIn(head)) return@mapNotNull null
            val filename = Regex("""filename="([^"]*)"""").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            UploadedFile(filename, part.substring(end + 4).removeSuffix("\r\n").toByteArray(ISO_8859_1))
        }
    }

    private fun contentType(path: String) = when (path.substringAfterLast('.').lowercase()) {
        "png" -> "image/png"
        "jpg", "jpeg" -> "image/jpeg"
        "apk" -> "application/vnd.android.package-archive"
        else -> "application/octet-stream"
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }
}

/** Manual run: `main <port> [seed.json]`. */
fun main(args: Array<String>) {
    val server = StubServer(File(args.getOrElse(1) { "stubs/server/seed.json" })).start(args.getOrNull(0)?.toInt() ?: 0)
    println("stub server at ${server.baseUrl}")
}
