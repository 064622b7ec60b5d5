/*
 * Plain JUnit checks of the pure rules, run without an activity. They cover the Prefs JSON round
 * trips and how they treat malformed input, Device matching, RemoteState availability per device
 * and IP, IP and MAC validation, key names for both protocols, and Scanner.scanOrder. The scan
 * test sets the same system property that AppTest uses to confine scans, and puts back its earlier
 * value when done.
 */
package com.solrelin.tpcontrol

import com.solrelin.tpcontrol.data.AppChannels
import com.solrelin.tpcontrol.data.DecoderDevice
import com.solrelin.tpcontrol.data.Prefs
import com.solrelin.tpcontrol.data.RokuDevice
import com.solrelin.tpcontrol.net.IpValidation
import com.solrelin.tpcontrol.net.RokuClient
import com.solrelin.tpcontrol.net.Scanner
import com.solrelin.tpcontrol.net.TotalplayClient
import com.solrelin.tpcontrol.net.totalplayKeyFor
import com.solrelin.tpcontrol.ui.Device
import com.solrelin.tpcontrol.ui.DeviceKind.ROKU
import com.solrelin.tpcontrol.ui.DeviceKind.TOTALPLAY
import com.solrelin.tpcontrol.ui.RemoteState
import java.net.Inet4Address
import java.net.InetAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the device jobs rest on, as plain JUnit. */
class RulesTest {
    @Test
    fun prefsRoundTripAndMalformedInput() {
        val decoders = listOf(DecoderDevice("10.0.0.5", "AA:BB:CC:DD:EE:01", "Sala"))
        assertEquals(decoders, Prefs.parseDecoders(Prefs.encodeDecoders(decoders)))
        assertEquals(listOf(DecoderDevice("10.0.0.6", "AA:BB:CC:DD:EE:02")),
            Prefs.parseDecoders("""[{"ip":"10.0.0.6","mac":"aa:bb:cc:dd:ee:02"},{"ip":"10.0.0.7"},{"mac":"X"},7]"""))
        val rokus = listOf(RokuDevice("10.0.0.8", "Roku Sala", "SN1"))
        assertEquals(rokus, Prefs.parseRokus(Prefs.encodeRokus(rokus)))
        // A missing name becomes empty, but an entry without an ip is dropped.
        assertEquals(listOf(RokuDevice("10.0.0.9", "")), Prefs.parseRokus("""[{"ip":"10.0.0.9"},{"name":"x"}]"""))
        assertEquals(mapOf("AA" to "Sala"), Prefs.parseAliases(Prefs.encodeAliases(mapOf("AA" to "Sala"))))
        // A number value is kept as its text.
        assertEquals(mapOf("BB" to "5"), Prefs.parseAliases("""{"BB":5}"""))
        // An empty channel parses the same as the default, so only netflix differs from
        // AppChannels().
        assertEquals(AppChannels(netflix = "7"), Prefs.parseChannels("""{"netflix":"7","prime":""}"""))
        // Broken JSON or non-JSON gives empty lists, an empty map or default channels rather than
        // an exception.
        listOf("{", "[", "nope").forEach {
            assertEquals(emptyList<DecoderDevice>(), Prefs.parseDecoders(it))
            assertEquals(emptyList<RokuDevice>(), Prefs.parseRokus(it))
            assertEquals(emptyMap<String, String>(), Prefs.parseAliases(it))
            assertEquals(AppChannels(), Prefs.parseChannels(it))
        }
    }

    @Test
    fun deviceMatchesByIdentityElseByIp() {
        val deco = Device(TOTALPLAY, "10.0.0.2", "Sala", "AA:BB:CC:DD:EE:01")
        // Matching MACs, compared without regard to case, match even at different IPs.
        assertTrue(deco.matches(deco.copy(ip = "10.0.0.3", mac = "aa:bb:cc:dd:ee:01")))
        // Different MACs never match, even at the same IP.
        assertFalse(deco.matches(deco.copy(mac = "AA:BB:CC:DD:EE:02")))
        // With one MAC empty, matching falls back to the IP: the same IP matches and a different
        // one does not.
        assertTrue(deco.matches(deco.copy(mac = "")))
        assertFalse(deco.matches(deco.copy(ip = "10.0.0.3", mac = "")))
        // A device of a different kind never matches, even at the same IP and name.
        assertFalse(deco.matches(Device(ROKU, "10.0.0.2", "Sala")))
        assertFalse(deco.matches(null))
        val roku = Device(ROKU, "10.0.0.4", "TV", rokuId = "SN1")
        // For a roku the rokuId decides, whatever the IP or MAC.
        assertTrue(roku.matches(roku.copy(ip = "10.0.0.5", mac = "other")))
        assertFalse(roku.matches(roku.copy(rokuId = "SN2")))
    }

    @Test
    fun availabilityFollowsDeviceAndIp() {
        val a = Device(ROKU, "10.0.0.3", "Sala", rokuId = "SN1")
        val moved = a.copy(ip = "10.0.0.4")
        val other = Device(ROKU, "10.0.0.4", "Otro", rokuId = "SN2")
        // Availability belongs to one device at one IP.
        var s = RemoteState().withAvailability(a, true)
        assertTrue(s.isAvailable(a))
        // After a move, the device counts as unavailable until it is marked again at its new IP.
        assertFalse(s.isAvailable(moved))
        s = s.withAvailability(moved, true)
        assertTrue(s.isAvailable(moved))
        assertFalse(s.isAvailable(a))
        s = s.withAvailability(other, true)
        // Marking another device available at the same IP takes that IP's availability away from
        // moved.
        assertFalse(s.isAvailable(moved))
        assertTrue(s.isAvailable(other))
        assertFalse(s.withAvailability(other, false).isAvailable(other))
        // An empty list clears all availability.
        assertFalse(s.withAvailability(emptyList()).isAvailable(other))
    }

    @Test
    fun ipValidationAcceptsOnlyPrivateAndLoopbackIpv4() {
        // Accepted: 10/8, 172.16–172.31, 192.168/16 and loopback, with surrounding spaces trimmed.
        listOf("10.0.0.1", "172.16.0.1", "172.31.255.255", "192.168.1.20", " 127.0.0.1 ")
            .forEach { assertTrue(it, IpValidation.isPrivateOrLocal(it)) }
        // Rejected: just outside 172.16–172.31, link-local, public, out-of-range octets, wrong
        // octet counts, empty and non-numeric input.
        listOf("172.15.0.1", "172.32.0.1", "169.254.1.1", "8.8.8.8", "192.169.0.1", "256.1.1.1", "10.0.0", "10.0.0.1.2", "", "a.b.c.d")
            .forEach { assertFalse(it, IpValidation.isPrivateOrLocal(it)) }
        // Validity alone accepts a public address; only isPrivateOrLocal restricts the range.
        assertTrue(IpValidation.isValidIpv4("8.8.8.8"))
    }

    @Test
    fun macValidation() {
        // Lower case and surrounding spaces are accepted.
        listOf("aa:bb:cc:dd:ee:0f", " AA:BB:CC:DD:EE:01 ").forEach { assertTrue(it, TotalplayClient.isValidMac(it)) }
        // The all-zero address, dashes, five groups and non-hex digits are all rejected.
        listOf("00:00:00:00:00:00", "AA-BB-CC-DD-EE-01", "AA:BB:CC:DD:EE", "GG:BB:CC:DD:EE:01", "")
            .forEach { assertFalse(it, TotalplayClient.isValidMac(it)) }
    }

    @Test
    fun keyNamesForRokuAndDecoder() {
        // Unmapped characters become Lit_ with percent-encoded UTF-8, so é is Lit_%C3%A9. Power
        // and a newline have no ECP name at all.
        mapOf("ok" to "Select", "KEY_MENU" to "Home", "KEY_SPACE" to "Lit_%20", "delete" to "Backspace", "KEY_GUIDE" to "Search",
            "h" to "Lit_h", " " to "Lit_%20", "é" to "Lit_%C3%A9", "&" to "Lit_%26", "on_off" to null, "\n" to null)
            .forEach { (logical, ecp) -> assertEquals(logical, ecp, RokuClient.ecpNameFor(logical)) }
        mapOf("ñ" to "nieme", "delete" to "backspace", " " to "KEY_SPACE", "ok" to "ok")
            .forEach { (logical, key) -> assertEquals(key, totalplayKeyFor(logical)) }
    }

    @Test
    fun scanOrderWithAndWithoutSubnetsProperty() {
        val property = "tpcontrol.scan.subnets"
        val saved = System.getProperty(property)
        fun ip(text: String) = InetAddress.getByName(text) as Inet4Address
        try {
            System.clearProperty(property)
            // With no property, the sweep starts with the phone's own /24 minus its own address,
            // then .0. Next come the saved hosts' private subnets (192.168.100 and the
            // neighbouring .101) and finally the lone saved 10.0.0.9. Public and loopback entries
            // are skipped.
            val home = Scanner.scanOrder(ip("192.168.1.10"), 24, listOf("10.0.0.9", "192.168.100.7", "8.8.8.8", "127.0.0.2"))
            assertEquals(listOf("192.168.1", "192.168.0", "192.168.100", "192.168.101", "10.0.0"),
                home.map { it.substringBeforeLast('.') }.distinct())
            // Index 507 is 253 own hosts plus 254 in 192.168.0, so the saved host .7 heads its own
            // subnet.
            assertEquals("192.168.100.7", home[254 + 253])
            assertEquals("10.0.0.9", home.last())
            // 253 + 254 + 254 + 254 + 1 = 1016, which is 4 × 254.
            assertEquals(4 * 254, home.size)
            assertFalse("192.168.1.10" in home || "8.8.8.8" in home || "127.0.0.2" in home)
            val wide = Scanner.scanOrder(ip("10.1.2.3"), 20, emptyList())
            assertEquals(253 + 4 * 254 + 768, wide.size)
            assertEquals("10.1.3.254", wide.last())
            assertFalse("10.1.4.1" in wide || "10.1.0.0" in wide)

            // With the property set, its comma-separated subnets, spaces trimmed, replace
            // everything: only .1 to .254 of each, in the listed order.
            System.setProperty(property, "127.9.9, 127.9.8")
            assertEquals((1..254).map { "127.9.9.$it" } + (1..254).map { "127.9.8.$it" },
                Scanner.scanOrder(ip("10.1.2.3"), 20, listOf("10.0.0.9")))
        } finally {
            // Puts back the property as it was.
            if (saved == null) System.clearProperty(property) else System.setProperty(property, saved)
        }
    }
}
