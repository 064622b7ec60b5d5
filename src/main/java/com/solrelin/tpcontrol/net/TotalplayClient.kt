/*
 * Sends HTTP GETs to a set-top box's remote-control endpoints, returning null or false at once for
 * any IP that IpValidation does not accept as private or local. sendKey counts any non-null
 * HttpUtil reply as success, whatever it contains.
 */
package com.solrelin.tpcontrol.net

import android.net.Network
import java.util.regex.Pattern

object TotalplayClient {
    private val MAC_RE = Pattern.compile("^([0-9A-F]{2}:){5}[0-9A-F]{2}$")
    /**
     * The input is trimmed and uppercased first, so a lowercase reply such as aa:bb:cc:dd:ee:ff
     * still matches, and the all-zero address is rejected.
     */
    fun isValidMac(mac: String) = MAC_RE.matcher(mac.trim().uppercase()).matches() && mac.trim()
        .uppercase() != "00:00:00:00:00:00"

    /** /RemoteControl/StbInfo/getMac?if=eth0 → MAC ou null. */
    @JvmOverloads
    fun getMac(ip: String, timeoutMs: Int = 900, network: Network? = null): String? {
        if (!IpValidation.isPrivateOrLocal(ip)) return null
        return HttpUtil.get("http://$ip/RemoteControl/StbInfo/getMac?if=eth0", timeoutMs, network)
            ?.trim()?.uppercase()?.takeIf { isValidMac(it) }
    }

    /** /RemoteControl/KeyHandling/sendKey?key=<codigo> */
    fun sendKey(ip: String, key: String, timeoutMs: Int = 1200): Boolean {
        if (!IpValidation.isPrivateOrLocal(ip)) return false
        val url = "http://$ip/RemoteControl/KeyHandling/sendKey?key=${java.net.URLEncoder.encode(key, "UTF-8")}"
        return HttpUtil.get(url, timeoutMs) != null
    }
}
