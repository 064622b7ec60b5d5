/*
 * Sends short HTTP requests that bypass any proxy and turn every failure into null instead of
 * throwing. GET returns the UTF-8 body only for status 200. POST returns whatever status arrives,
 * because redirects are never followed.
 */
package com.solrelin.tpcontrol.net

import android.net.Network
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL

/**
 * GET/POST HTTP helpers; GET can be bound to a specific Network.
 */
object HttpUtil {

    /**
     * Returns null for any non-200 status, including redirects, and for any exception such as a
     * timeout or malformed URL.
     */
    fun get(url: String, timeoutMs: Int, network: Network? = null): String? {
        var conn: HttpURLConnection? = null
        return try {
            val endpoint = URL(url)
            // With a Network, the connection is opened through that network; otherwise the default
            // route is used.
            conn = (network?.openConnection(endpoint, Proxy.NO_PROXY)
                ?: endpoint.openConnection(Proxy.NO_PROXY)) as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = timeoutMs
            conn.readTimeout = timeoutMs
            conn.instanceFollowRedirects = false
            conn.setRequestProperty("Accept", "*/*")
            if (conn.responseCode != 200) return null
            BufferedReader(InputStreamReader(conn.inputStream, Charsets.UTF_8)).use { it.readText() }
        } catch (_: Exception) { null } finally { conn?.disconnect() }
    }

    /**
     * Sends a zero-length POST and returns the HTTP response code, or null on
     * failure.
     */
    fun post(url: String, timeoutMs: Int): Int? {
        var conn: HttpURLConnection? = null
        return try {
            conn = URL(url).openConnection(Proxy.NO_PROXY) as HttpURLConnection
            conn.requestMethod = "POST"
            conn.connectTimeout = timeoutMs
            conn.readTimeout = timeoutMs
            conn.instanceFollowRedirects = false
            conn.doOutput = true
            // Declaring a zero length and closing the empty stream sends the request before
            // responseCode is read.
            conn.setFixedLengthStreamingMode(0)
            conn.outputStream.use { /* empty body */ }
            conn.responseCode
        } catch (_: Exception) { null } finally { conn?.disconnect() }
    }
}
