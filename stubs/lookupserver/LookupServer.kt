// Replacement for the phone-number lookup server behind APIService's host, which can't be had
// here: an HTTP server on 127.0.0.1 that answers GET /mobile/query from its own small table.
// Start: LookupServer(port).start(), or its main with the port; point the app at it with the
// system property phn_finder.api.host=http://127.0.0.1:PORT.
package lookupserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest

class LookupServer(port: Int) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** International prefix to state, city and country; the longest matching prefix wins. */
    private val places = mapOf(
        "+1646" to listOf("New York", "Manhattan", "United States"),
        "+1702" to listOf("Nevada", "Las Vegas", "United States"),
        "+1206" to listOf("Washington", "Seattle", "United States"),
        "+4420" to listOf("England", "London", "United Kingdom"),
        "+331" to listOf("Ile-de-France", "Paris", "France")
    )

    init {
        server.createContext("/mobile/query") { exchange -> exchange.use { answer(it) } }
    }

    val port: Int get() = server.address.port

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val expected = md5("get/mobile/query" + query["vn"] + query["deviceId"] + query["bundleId"] + query["ts"] + "CHECKSUM_SALT")
        val phone = query["phone"] ?: ""
        val place = places.entries.filter { phone.startsWith(it.key) }.maxByOrNull { it.key.length }?.value
        val (status, body) = when {
            exchange.requestMethod != "GET" -> 405 to """{"Status":"method not allowed"}"""
            query["checksum"] != expected -> 403 to """{"Status":"bad checksum"}"""
            place == null -> 404 to """{"Status":"unknown number"}"""
            else -> 200 to """{"State":"${place[0]}","City":"${place[1]}","Country":"${place[2]}","Status":"ok"}"""
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun md5(raw: String): String =
        MessageDigest.getInstance("MD5").digest(raw.toByteArray()).joinToString("") { "%02x".format(it) }
}

fun main(args: Array<String>) {
    val server = LookupServer(args.firstOrNull()?.toInt() ?: 8080)
    server.start()
    println("Lookup server on http://127.0.0.1:${server.port}")
}
