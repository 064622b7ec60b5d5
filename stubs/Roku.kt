// Stand-in for a Roku: its ECP API on port 8060 of a loopback address.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.util.Collections

class Roku(
    val host: String = "127.0.0.3",
    @Volatile var name: String = "Roku Sala",
    val serial: String = "YN00TEST0001",
    @Volatile var powerMode: String = "PowerOn",
    val port: Int = 8060,
) {
    private val receivedKeys = Collections.synchronizedList(mutableListOf<String>())
    private val receivedLaunches = Collections.synchronizedList(mutableListOf<String>())
    private var server: HttpServer? = null

    /** Keys received (as sent, e.g. "Lit_h"), in order. */
    val keys: List<String> get() = synchronized(receivedKeys) { receivedKeys.toList() }

    /** App ids launched, in order. */
    val launches: List<String> get() = synchronized(receivedLaunches) { receivedLaunches.toList() }

    fun start() = apply { server = serve(host, port, ::handle) }

    fun stop() = server?.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        val method = ex.requestMethod
        ex.requestBody.use { it.readBytes() }
        when {
            method == "GET" && path == "/query/device-info" -> return reply(ex, deviceInfo(), "text/xml")
            method == "POST" && path.startsWith("/keypress/") -> {
                val key = path.removePrefix("/keypress/")
                receivedKeys.add(key)
                if (key == "PowerOn") powerMode = "PowerOn"
                if (key == "PowerOff") powerMode = "DisplayOff"
                println("roku $host: key $key")
            }
            method == "POST" && path.startsWith("/launch/") -> {
                val id = path.removePrefix("/launch/")
                receivedLaunches.add(id)
                println("roku $host: launch $id")
            }
            else -> return reply(ex, null)
        }
        reply(ex, "")
    }

    /**
     * Only four device-info fields are returned, whereas a real Roku's device-info reply carries
     * many more.
     */
    private fun deviceInfo() = """<?xml version="1.0" encoding="UTF-8" ?>
        |<device-info>
        |<user-device-name>$name</user-device-name>
        |<serial-number>$serial</serial-number>
        |<power-mode>$powerMode</power-mode>
        |</device-info>
        |""".trimMargin()
}
