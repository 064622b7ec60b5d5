/*
 * Turns Wi-Fi network callbacks into a flow of the current network name. Every callback goes
 * through publish, which updates a map from network to cleaned name and emits the last entry's
 * name. distinctUntilChanged drops repeated names, and the callback is unregistered when
 * collection stops. On API 31+ the name comes from the callback's WifiInfo, and on older versions
 * from WifiManager.
 */
package com.solrelin.tpcontrol.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Nome/SSID da rede Wi-Fi atual. Usa WifiInfo via NetworkCapabilities na
 * API 31+; abaixo disso usa o caminho deprecated do WifiManager. Não usa
 * scan de APs, BSSID, DNS, IP ou MAC. Sem permissão para registrar o
 * callback, emite null e encerra.
 */
fun wifiNames(context: Context) = callbackFlow<String?> {
    val manager = context.getSystemService(ConnectivityManager::class.java)
    val networks = linkedMapOf<Network, String>()
    // Atualiza o nome da rede e emite o da última rede conhecida.
    fun publish(network: Network, ssid: String?) {
        // Surrounding quotes are stripped, so "Home" yields Home, and a blank name or the
        // UNKNOWN_SSID placeholder becomes null.
        val clean = ssid?.removeSurrounding("\"")?.takeIf {
            it.isNotBlank() && !it.equals(WifiManager.UNKNOWN_SSID, ignoreCase = true)
        }
        // Updating an existing key keeps its insertion position. With networks A then B, the
        // emitted name stays B's even when A changes. Removing B falls back to A, and an empty map
        // emits null.
        if (clean == null) networks.remove(network) else networks[network] = clean
        trySend(networks.values.lastOrNull())
    }
    // FLAG_INCLUDE_LOCATION_INFO requests capabilities whose WifiInfo includes location-sensitive
    // fields such as the SSID.
    val callback = if (Build.VERSION.SDK_INT >= 31) object : ConnectivityManager.NetworkCallback(
        ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO
    ) {
        override fun onCapabilitiesChanged(network: Network,
                                           capabilities: NetworkCapabilities) {
            publish(network, (capabilities.transportInfo as? WifiInfo)?.ssid)
        }

        override fun onLost(network: Network) = publish(network, null)
    } else {
        @Suppress("DEPRECATION")
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = publish(network, legacySsid(context))

            override fun onCapabilitiesChanged(network: Network,
                                               capabilities: NetworkCapabilities) {
                publish(network, legacySsid(context))
            }

            override fun onLost(network: Network) = publish(network, null)
        }
    }
    val request = NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build()
    try {
        manager.registerNetworkCallback(request, callback)
    } catch (_: SecurityException) {
        // A collector still receives one null before the flow ends.
        trySend(null)
        close()
        return@callbackFlow
    }
    awaitClose { manager.unregisterNetworkCallback(callback) }
}.distinctUntilChanged()

@Suppress("DEPRECATION")
private fun legacySsid(context: Context): String? {
    val manager = context.getSystemService(WifiManager::class.java)
    return manager?.connectionInfo?.ssid
}
