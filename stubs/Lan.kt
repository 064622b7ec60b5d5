// Host stand-in: the phone's Wi-Fi LAN (or none) in Robolectric's ConnectivityManager.
package stubs

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.NetworkCapabilities
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

object Lan {
    private fun cm(context: Context) = context.getSystemService(ConnectivityManager::class.java)!!

    /** The active network becomes Wi-Fi with [address] (CIDR). */
    fun wifi(context: Context, address: String = "10.1.2.3/24") {
        val cm = cm(context)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        shadowOf(cm).setLinkProperties(cm.activeNetwork, LinkProperties().apply { addLinkAddress(LinkAddress(address)) })
    }

    /** No Wi-Fi: the active network loses its capabilities and address. */
    fun none(context: Context) {
        val cm = cm(context)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, null)
        shadowOf(cm).setLinkProperties(cm.activeNetwork, null)
    }
}
