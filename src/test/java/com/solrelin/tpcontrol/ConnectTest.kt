package com.solrelin.tpcontrol

import android.app.Notification
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import com.solrelin.tpcontrol.ui.WifiLocationPermissions
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWifiInfo
import stubs.Lan

class ConnectTest : AppTest() {
    /**
     * A getter, so every use asks the current Application; its shadow exposes the network
     * callbacks the app registered.
     */
    private val cm get() = context.getSystemService(ConnectivityManager::class.java)!!
    /**
     * Lets a test switch location services on or off before launch, which decides whether the
     * Wi-Fi name or a location prompt appears.
     */
    private val location get() = shadowOf(context.getSystemService(LocationManager::class.java))

    @Test
    fun scanListsNewDevicesShowsProgressAndTappingOneConnects() {
        launch()
        waitText("NUEVOS (2)")
        compose.onNodeWithText("Roku Sala").assertExists()
        // The scan button's label returns only when that first sweep is over, so the rescan below
        // starts from idle.
        waitText("Buscar dispositivos")
        // Hosts that accept and never answer hold the next sweep long enough to see its progress.
        val silent = (4..254).flatMap { h -> listOf(80, 8060).map { ServerSocket(it, 1, InetAddress.getByName("$subnet.$h")) } }
        // 251 hosts (.4 to .254) times ports 80 and 8060 make 502 listening sockets, and all of
        // them are closed whatever the wait does.
        try {
            compose.onNodeWithText("Buscar dispositivos").performClick()
            waitText("Buscando…")
        } finally {
            silent.forEach { it.close() }
        }
        // Once the silent sockets close, the stalled connections end and the sweep can finish.
        waitText("Buscar dispositivos")
        // A found decoder is listed by its MAC; tapping the row connects to it.
        compose.onNodeWithText(decoder.mac).performClick()
        waitText("Conectado a ${decoder.mac}")
        waitText("Totalplay · ${decoder.host}")
        // single() also fails the test unless exactly one notification was posted.
        val shown = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Conectado a ${decoder.mac}", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }

    @Test
    fun typedIpConnectsAndAnUnreachableOneIsReported() {
        launch()
        waitText("Dirección IP")
        val field = compose.onNodeWithContentDescription("Dirección IP")
        // Nothing listens on .77 in this subnet, so the connect attempt fails and the error names
        // that address.
        field.performTextInput("$subnet.77")
        compose.onNodeWithText("Conectar").performClick()
        waitText("No se pudo conectar a $subnet.77.")
        // Replaces the failed address rather than appending to it.
        field.performTextReplacement(roku.host)
        compose.onNodeWithText("Conectar").performClick()
        waitText("Conectado a Roku Sala")
        waitText("Roku · ${roku.host}")
    }

    @Test
    fun scanSaysWhenThereIsNoWifiOrNothingAnswers() {
        // Switched off before launch, so the first scan meets no Wi-Fi and shows the Wi-Fi hint
        // instead of results.
        Lan.none(context)
        launch()
        waitText("Conéctate a tu red Wi-Fi para buscar dispositivos.")
        decoder.stop()
        roku.stop()
        Lan.wifi(context)
        compose.onNodeWithText("Buscar dispositivos").performClick()
        waitText("No se encontraron dispositivos.")
    }

    @Test
    fun wifiNameShowsWithPermissionAndLocationOn() {
        // Both the permission and location services must be on for the network name to be shown.
        shadowOf(context).grantPermissions(*WifiLocationPermissions)
        location.setLocationEnabled(true)
        launch()
        waitText("Dirección IP")
        // Until the app registers its network callback, a capability change would reach no
        // listener.
        waitFor { shadowOf(cm).networkCallbacks.isNotEmpty() }
        val info = ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("Casa-5G") }
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(caps).setTransportInfo(info)
        // Capabilities with the Wi-Fi transport and an SSID are handed to every registered
        // callback, as a network change would deliver them.
        shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(cm.activeNetwork!!, caps) }
        waitText("Casa-5G")
        compose.onNodeWithText("Permitir ubicación").assertDoesNotExist()
    }

    @Test
    fun wifiButtonAsksPermissionThenSettingsThenLocation() {
        // Location off, so that once the permission is granted the next prompt is to switch
        // location on.
        location.setLocationEnabled(false)
        val scenario = launch()
        waitText("Permitir ubicación")
        compose.onNodeWithText("Permitir ubicación").performClick()
        scenario.onActivity {
            val request = shadowOf(it).lastRequestedPermission
            // The button asks for the whole WifiLocationPermissions set, in its order.
            assertEquals(WifiLocationPermissions.toList(), request.requestedPermissions.toList())
            // Denied with no rationale: only the app's settings page can grant it now.
            @Suppress("DEPRECATION")
            it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        }
        // After that denial the button offers the app's settings page.
        compose.onNodeWithText("Abrir ajustes de Android").performClick()
        scenario.onActivity { assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(it).nextStartedActivity.action) }
        // Back from the settings with the permission: the location switch is the next step.
        shadowOf(context).grantPermissions(*WifiLocationPermissions)
        // Dropping to STARTED and back to RESUMED replays onResume, where the app looks at the
        // permission again.
        scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        waitText("Activar ubicación")
        compose.onNodeWithText("Activar ubicación").performClick()
        scenario.onActivity { assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(it).nextStartedActivity.action) }
    }
}
