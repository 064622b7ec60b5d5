// Stand-in for a Totalplay decoder: its HTTP remote API on port 80 of a loopback address.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL
import java.net.URLDecoder
import java.util.Collections

class Decoder(val host: String = "127.0.0.2", val mac: String = "AA:BB:CC:DD:EE:01", val port: Int = 80) {
    private val received = Collections.synchronizedList(mutableListOf<String>())
    private var server: HttpServer? = null

    /** Keys received, in order. */
    val keys: List<String> get() = synchronized(received) { received.toList() }

    fun start() = apply { server = serve(host, port, ::handle) }

    fun stop() = server?.stop(0)

    private fun handle(ex: HttpExchange) {
        val query = ex.requestURI.rawQuery.orEmpty().split('&').associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val body = when {
            ex.requestMethod != "GET" -> null
            ex.requestURI.path == "/RemoteControl/StbInfo/getMac" && query["if"] == "eth0" -> mac
            ex.requestURI.path == "/RemoteControl/KeyHandling/sendKey" && "key" in query -> {
                val key = query.getValue("key")
                received.add(key)
                println("decoder $host: key $key")
                "OK"
            }
            else -> null
        }
        reply(ex, body)
    }
}

/** Answers 200 with [body], or 404 when it is null. */
internal fun reply(ex: HttpExchange, body: String?, type: String = "text/plain") {
    val bytes = body?.toByteArray() ?: ByteArray(0)
    ex.responseHeaders.add("Content-Type", type)
    ex.sendResponseHeaders(if (body == null) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
    ex.responseBody.use { it.write(bytes) }
}

/** An HTTP server on [host]:[port] handing every request to [handle], warmed up before it is returned. */
internal fun serve(host: String, port: Int, handle: (HttpExchange) -> Unit): HttpServer =
    HttpServer.create(InetSocketAddress(host, port), 0).apply {
        createContext("/") { handle(it) }
        start()
    }.also { warmUp(host, port) }

/** One request to itself, so a scan's first short-timeout probes do not pay for loading the HTTP classes. */
private fun warmUp(host: String, port: Int) = runCatching {
    (URL("http://$host:$port/").openConnection(Proxy.NO_PROXY) as HttpURLConnection).run { responseCode.also { disconnect() } }
}
