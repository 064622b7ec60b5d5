package com.solrelin.tpcontrol.net

import android.net.Network
import java.net.URLEncoder

object RokuClient {

    /** Identity + power state from `GET /query/device-info`. */
    data class DeviceInfo(val name: String?, val powerMode: String?, val id: String)

    /** Outcome of a power toggle. [Unreachable] covers both "invalid IP" and "TV didn't answer". */
    sealed interface PowerResult {
        data object TurnedOff : PowerResult
        data object TurnedOn : PowerResult
        data object Unreachable : PowerResult
    }

    /** Returns device info, or null if unreachable / unparseable. */
    @JvmOverloads
    fun queryDeviceInfo(ip: String, timeoutMs: Int = 900, network: Network? = null): DeviceInfo? {
        if (!IpValidation.isPrivateOrLocal(ip)) return null
        val xml = HttpUtil.get("http://$ip:8060/query/device-info", timeoutMs, network) ?: return null
        // The lazy match takes the first occurrence of each tag, and a value that is blank after
        // trimming counts as absent.
        fun tag(t: String) = Regex("<$t>(.*?)</$t>", RegexOption.DOT_MATCHES_ALL)
            .find(xml)?.groupValues?.getOrNull(1)?.trim()?.ifEmpty { null }
        val name = tag("user-device-name") ?: tag("friendly-device-name") ?: tag("default-device-name")
        val mode = tag("power-mode")
        // A reply with neither a name nor a power mode is treated as not being device info.
        if (name == null && mode == null) return null
        // The id falls back to an empty string when no identifier tag is present.
        return DeviceInfo(name, mode, tag("serial-number") ?: tag("device-id") ?: tag("udn") ?: "")
    }

    /** POST a keypress. Returns true on HTTP 200. IP must be private or local. */
    fun keypress(ip: String, name: String, timeoutMs: Int = 1500): Boolean {
        if (!IpValidation.isPrivateOrLocal(ip)) return false
        return HttpUtil.post("http://$ip:8060/keypress/$name", timeoutMs) == 200
    }

    /** Launch an app by its ECP app id. Returns true on HTTP 200. */
    fun launch(ip: String, appId: String, timeoutMs: Int = 1500): Boolean {
        if (!IpValidation.isPrivateOrLocal(ip)) return false
        return HttpUtil.post("http://$ip:8060/launch/$appId", timeoutMs) == 200
    }

    /** Query the current power state, then send the opposite keypress. */
    fun powerToggle(ip: String, timeoutMs: Int = 1500): PowerResult {
        val mode = queryDeviceInfo(ip, timeoutMs)?.powerMode ?: return PowerResult.Unreachable
        // Any mode other than "PowerOn" counts as off, so "PowerOn" gets sent.
        val isOn = mode.equals("PowerOn", ignoreCase = true)
        val sent = keypress(ip, if (isOn) "PowerOff" else "PowerOn", timeoutMs)
        if (!sent) return PowerResult.Unreachable
        return if (isOn) PowerResult.TurnedOff else PowerResult.TurnedOn
    }

    /** Map a logical key name to an ECP keypress name. Null = unsupported. */
    fun ecpNameFor(logicalKey: String): String? {
        ROKU_KEY_MAP[logicalKey]?.let { return it }
        // Single printable characters: ECP literal form "Lit_<urlencoded char>".
        if (logicalKey.length == 1 && !logicalKey[0].isISOControl()) {
            // URLEncoder uses form encoding, turning a space into "+", so it is rewritten as
            // "%20"; " " gives "Lit_%20" and "é" gives "Lit_%C3%A9".
            val enc = URLEncoder.encode(logicalKey, "UTF-8").replace("+", "%20")
            return "Lit_$enc"
        }
        return null
    }
}
