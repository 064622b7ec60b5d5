package com.solrelin.tpcontrol.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import java.net.Inet4Address
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runInterruptible

/**
 * LAN sweep for devices that answer the Totalplay API or the Roku ECP API.
 *
 * Discovery covers the phone's own subnet plus the common home ranges and any
 * remembered private IPs. Both protocols are probed on every host.
 */
object Scanner {

    internal enum class Protocol {
        /** Totalplay set-top boxes, identified by their MAC. */
        TOTALPLAY,
        /** Roku devices, identified by their device info. */
        ROKU,
    }

    private const val PROBE_TIMEOUT_MS = 350
    private const val CONCURRENT_PROBES = 96

    /** How often progress is reported, in finished probes. */
    private const val PROGRESS_INTERVAL = 24

    /** Blocking probes run on at most [CONCURRENT_PROBES] IO threads. */
    private val probeDispatcher = Dispatchers.IO.limitedParallelism(CONCURRENT_PROBES)

    /** Networks to sweep in addition to the phone's own subnet. */
    private val ADDITIONAL_SUBNETS = listOf("192.168.0", "192.168.1", "192.168.100", "192.168.101")

    /** The LAN the scan should run over. */
    internal data class LocalNetwork(
        val network: Network,
        val address: Inet4Address,
        /** CIDR prefix length, e.g. 24 for a /24 network. */
        val prefixLength: Int,
    )

    /**
     * Finds the LAN network to probe: the first Wi-Fi network with a site-local IPv4
     * address, otherwise the first such Ethernet network. The active network is checked
     * before the others.
     */
    internal fun localNetwork(context: Context): LocalNetwork? {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // distinct keeps the first occurrence, so the active network stays ahead of the others.
        val candidates = (listOfNotNull(connectivity.activeNetwork) + connectivity.allNetworks).distinct()

        // Wi-Fi first, then Ethernet.
        for (wantedTransport in listOf(NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_ETHERNET)) {
            for (candidate in candidates) {
                val caps = connectivity.getNetworkCapabilities(candidate) ?: continue
                if (!caps.hasTransport(wantedTransport)) continue
                val link = connectivity.getLinkProperties(candidate) ?: continue
                for (linkAddress in link.linkAddresses) {
                    val address = linkAddress.address as? Inet4Address ?: continue
                    // Only private LAN addresses are used for probing.
                    if (!address.isSiteLocalAddress) continue
                    return LocalNetwork(candidate, address, linkAddress.prefixLength)
                }
            }
        }
        return null
    }

    /**
     * Probe order: the phone's own /24 first, then the other common home subnets, each
     * starting with the remembered IPs inside it; then the remaining remembered IPs; and
     * finally, for networks wider than /24, the phone's network capped at a /22 window
     * around it. Never leaves private/link-local space, never probes the phone itself.
     */
    internal fun scanOrder(
        address: Inet4Address,
        prefixLength: Int,
        knownIps: List<String>,
    ): List<String> {
        val ownAddress = address.hostAddress.orEmpty()
        val ownSubnet = ownAddress.substringBeforeLast('.')   // "a.b.c"
        val known = knownIps.map { it.trim() }
            .filter { IpValidation.isPrivateOrLocal(it) && !it.startsWith("127.") }
        // Insertion order is probe order, and duplicates are dropped, so a remembered IP keeps the
        // earlier slot it was first added at.
        val ordered = LinkedHashSet<String>()
        // When set, the system property tpcontrol.scan.subnets ("127.0.0,…") names the only /24s swept.
        val subnets = System.getProperty("tpcontrol.scan.subnets")?.split(',')?.map { it.trim() }
        for (subnet in (subnets ?: listOf(ownSubnet) + ADDITIONAL_SUBNETS).distinct()) {
            // Remembered devices of this subnet go before the sweep of its hosts.
            ordered.addAll(known.filter { it.substringBeforeLast('.') == subnet })
            for (host in 1..254) ordered.add("$subnet.$host")
        }
        // Remembered IPs on other subnets.
        if (subnets == null) ordered.addAll(known)
        // Networks wider than /24 are swept too, capped at a /22 window around the phone.
        if (prefixLength < 24 && subnets == null) {
            // The prefix is clamped to at least 22, so the window holds at most 1024 addresses; a
            // /20 gives bits = 10.
            val bits = 32 - prefixLength.coerceAtLeast(22)
            val ownBits = address.address.fold(0) { acc, octet -> (acc shl 8) or (octet.toInt() and 0xFF) }
            val first = ownBits and ((-1) shl bits)
            val last = first + (1 shl bits) - 1
            // Both ends are skipped. For 192.x addresses the packed value is negative, but the
            // window never crosses the sign boundary, so the signed range still holds.
            for (ip in (first + 1) until last) {
                // ushr keeps the top octet from sign-extending, so 192 is not printed as a
                // negative number.
                ordered.add("${ip ushr 24}.${(ip ushr 16) and 0xFF}.${(ip ushr 8) and 0xFF}.${ip and 0xFF}")
            }
        }
        ordered.remove(ownAddress)
        // Anything outside private or local space, such as a window address, is dropped here.
        return ordered.filter { IpValidation.isPrivateOrLocal(it) }
    }

    /**
     * Sweeps the local network: probes both protocols on every host returned by
     * [scanOrder]. Calls [onDevice] once per responding device (deduplicated by MAC for
     * Totalplay and by Roku id, or IP, for Roku), suspends until the sweep completes,
     * and cooperatively cancels on scope cancellation.
     */
    internal suspend fun scan(
        local: LocalNetwork,
        knownIps: List<String>,
        onDevice: (FoundDevice) -> Unit,
        onProgress: (Int, Int) -> Unit,
    ) = probeHosts(scanOrder(local.address, local.prefixLength, knownIps), onDevice, onProgress) { ip, proto ->
        // Probes are bound to the scanned network.
        when (proto) {
            Protocol.TOTALPLAY -> TotalplayClient.getMac(ip, PROBE_TIMEOUT_MS, local.network)
                ?.let { FoundDevice(ip = ip, mac = it, rokuName = null) }
            Protocol.ROKU -> RokuClient.queryDeviceInfo(ip, PROBE_TIMEOUT_MS, local.network)
                ?.let { FoundDevice(ip = ip, mac = null, rokuName = it.name ?: ip, rokuId = it.id) }
        }
    }

    /**
     * Bounded-parallel probe of every (host, protocol) pair, both protocols of a host
     * interleaved by flatMapMerge (at most [CONCURRENT_PROBES] probes in flight)
     * on the shared [probeDispatcher] (at most the same number of probe threads overall).
     * Reports progress per [PROGRESS_INTERVAL] finished probes and when all are finished.
     */
    internal suspend fun probeHosts(
        addresses: List<String>,
        onDevice: (FoundDevice) -> Unit,
        onProgress: (Int, Int) -> Unit,
        probe: (ip: String, protocol: Protocol) -> FoundDevice?,
    ) {
        val seen = HashSet<Pair<Protocol, String>>()
        // With no addresses the flow is empty and onProgress is never called.
        val total = addresses.size * Protocol.entries.size
        var finished = 0

        addresses.asSequence()
            .flatMap { ip -> Protocol.entries.asSequence().map { ip to it } }
            .asFlow()
            .flatMapMerge(CONCURRENT_PROBES) { (ip, proto) ->
                flow { emit(runInterruptible(probeDispatcher) { probe(ip, proto) }) }
            }
            .collect { device ->
                if (device != null && seen.add(device.mac?.let { Protocol.TOTALPLAY to it }
                        ?: (Protocol.ROKU to device.rokuId.ifEmpty { device.ip }))
                ) {
                    onDevice(device)
                }
                finished++
                if (finished % PROGRESS_INTERVAL == 0 || finished == total) {
                    onProgress(finished, total)
                }
            }
    }
}
