// Part of the stand-in for the app's backend: routes, the call a handler sees, errors and paging.
package com.ralralor.warehouse.stub

import com.google.gson.JsonObject

/** A failure answer: the envelope gets success "false", this code and message. */
class ApiError(val code: Int, message: String) : RuntimeException(message)

class UploadedFile(val filename: String, val bytes: ByteArray)

/** The paging shape the app reads: `records` of the asked page and `total` over all pages. */
class Page<T>(val records: List<T>, val total: Int)

class Call(
    private val currentUser: User?,
    /** The X-Access-Token sent. */
    val token: String,
    /** Query parameters, percent-decoded. */
    val query: Map<String, String>,
    /** The JSON body; an empty object when there is none or it is `null`. */
    val body: JsonObject,
    /** Multipart parts under the field `files`. */
    val files: List<UploadedFile>,
    val baseUrl: String
) {
    /** The envelope's message on success. */
    var message = "操作成功"

    /** The user the X-Access-Token belongs to. */
    val user: User get() = currentUser ?: throw ApiError(501, "Token失效，请重新登录")

    /** A parameter from the query string, else from the JSON body (as text); null when absent. */
    fun param(name: String): String? =
        query[name] ?: body.get(name)?.takeIf { it.isJsonPrimitive }?.asString

    /** One page of [items] after `pageNo` (1-based, default 1) and `pageSize` (default 10). */
    fun <T> page(items: List<T>): Page<T> {
        val size = param("pageSize")?.toIntOrNull()?.takeIf { it > 0 } ?: 10
        val no = param("pageNo")?.toIntOrNull()?.takeIf { it > 0 } ?: 1
        val from = (no - 1).toLong() * size
        val records = if (from >= items.size) emptyList() else items.subList(from.toInt(), minOf(items.size, from.toInt() + size))
        return Page(records.toList(), items.size)
    }

    /** The comma-joined ids of the parameter [name]. */
    fun ids(name: String = "ids"): Set<String> = param(name).orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }.toSet()

    /** The lines of [cart] that the ids of [name] list; 502 [changed] when none is listed or one has gone. */
    fun <T> chosen(cart: List<T>, name: String, changed: String, id: (T) -> String): List<T> {
        val ids = ids(name)
        val lines = cart.filter { id(it) in ids }
        if (ids.isEmpty() || lines.size != ids.size) throw ApiError(502, changed)
        return lines
    }

    /** Whether the day of [time] lies within `startTime`..`endTime` (yyyy-MM-dd, either may be empty). */
    fun inDateRange(time: String): Boolean {
        val from = param("startTime").orEmpty().take(10)
        val to = param("endTime").orEmpty().take(10)
        val day = time.take(10)
        return (from.isEmpty() || day >= from) && (to.isEmpty() || day <= to)
    }
}

class Route(val open: Boolean, val handler: (Call) -> Any?)

/** Handlers per "METHOD path"; a handler returns the envelope's `result` (null or Unit: none). */
class Router {
    val routes = HashMap<String, Route>()

    /** [open] routes need no X-Access-Token. */
    fun get(path: String, open: Boolean = false, handler: (Call) -> Any?) = add("GET", path, open, handler)

    fun post(path: String, open: Boolean = false, handler: (Call) -> Any?) = add("POST", path, open, handler)

    fun put(path: String, open: Boolean = false, handler: (Call) -> Any?) = add("PUT", path, open, handler)

    fun delete(path: String, open: Boolean = false, handler: (Call) -> Any?) = add("DELETE", path, open, handler)

    private fun add(method: String, path: String, open: Boolean, handler: (Call) -> Any?) {
        check(routes.put("$method $path", Route(open, handler)) == null) { "route registered twice: $method $path" }
    }
}
