/*
 * Checks dotted IPv4 text and whether it lies in private or loopback ranges. isPrivateOrLocal
 * validates first, so its integer parsing cannot fail.
 */
package com.solrelin.tpcontrol.net

import java.net.InetAddress
import java.util.regex.Pattern

object IpValidation {
    private val IPV4: Pattern = Pattern.compile(
        "^((25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$"
    )
    fun isValidIpv4(ip: String): Boolean = IPV4.matcher(ip.trim()).matches()
    fun isPrivateOrLocal(ip: String): Boolean {
        if (!isValidIpv4(ip)) return false
        val p = ip.trim().split(".").map { it.toInt() }
        if (p[0] == 10) return true
        if (p[0] == 172 && p[1] in 16..31) return true
        if (p[0] == 192 && p[1] == 168) return true
        if (p[0] == 127) return true
        return false
    }
    fun isReachableHost(ip: String): Boolean = try {
        val addr = InetAddress.getByName(ip.trim())
        !addr.isMulticastAddress
    } catch (_: Exception) { false }
}
