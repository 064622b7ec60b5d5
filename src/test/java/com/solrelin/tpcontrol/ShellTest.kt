/*
 * Covers the app shell, meaning the welcome and permission tutorial, back navigation, screen
 * transitions and timed notices. It uses AppTest's launch, restart and stored-preference helpers.
 * Some tests freeze the Compose main clock and step it by hand to catch the state in the middle of
 * an animation or timeout, and they restore autoAdvance afterward. Others check the preferences
 * written as a side effect of the UI.
 */
package com.solrelin.tpcontrol

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso
import com.solrelin.tpcontrol.data.PrefsKeys
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ShellTest : AppTest() {
    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    @Test
    fun welcomeShowsOnceAndSkipStoresIt() {
        // Passing welcomed = false makes the launch show the welcome flow.
        launch(welcomed = false)
        waitText("Empezar")
        compose.onNodeWithText("Omitir").performClick()
        waitText("Dirección IP")
        waitFor { stored(PrefsKeys.welcomed) == true }
        // Skipping the welcome also marks the permissions tutorial as done.
        assertEquals(true, stored(PrefsKeys.permissionsTutorial))
        restart()
        waitText("Dirección IP")
        compose.onNodeWithText("Empezar").assertDoesNotExist()
    }

    /** Granted pages just advance, a missing permission is asked of Android and a denial still advances. */
    @Test
    fun tutorialAsksMissingPermissionsAndFinishesOnItsLastPage() {
        // Two permissions are pre-granted so that their pages just advance, which leaves only the
        // location permission for the Permitir page to request.
        shadowOf(context).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES, Manifest.permission.POST_NOTIFICATIONS)
        val scenario = launch(welcomed = false)
        waitText("Empezar")
        click("Empezar")
        repeat(4) { click("Siguiente") }
        click("Permitir")
        scenario.onActivity {
            val request = shadowOf(it).lastRequestedPermission
            assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in request.requestedPermissions)
            // The test answers Android's request with a denial for every requested permission. The
            // flow still has to advance after that.
            val denied = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
            it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)
        }
        click("Siguiente")
        // Turning vibration off here is what makes the stored vibration value false in the check
        // below.
        compose.onNodeWithContentDescription("Vibración al pulsar").performClick()
        click("Ir a mis dispositivos")
        waitText("Dirección IP")
        waitFor { stored(PrefsKeys.welcomed) == true && stored(PrefsKeys.vibration) == false }
        assertEquals(true, stored(PrefsKeys.permissionsTutorial))
    }

    @Test
    fun backPopsAScreenAndANoticeClearsAfterAboutTwoAndAHalfSeconds() {
        launch()
        waitText("Dirección IP")
        // Mid-slide both panes draw: the leaving Connect and the entering Ajustes.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithContentDescription("Ajustes").performClick()
        compose.mainClock.advanceTimeBy(100)
        compose.onNodeWithText("Dirección IP").assertExists()
        compose.onNodeWithText("Personaliza la app", substring = true).assertExists()
        compose.mainClock.autoAdvance = true
        waitGone("Dirección IP")
        // Back pops Ajustes and returns to Connect.
        Espresso.pressBack()
        waitGone("Personaliza la app")
        // "abc" is not a valid IP, so pressing Conectar shows the notice.
        compose.onNodeWithContentDescription("Dirección IP").performTextInput("abc")
        val notice = "Escribe una dirección IP válida de tu red local."
        compose.mainClock.autoAdvance = false
        click("Conectar")
        // The notice is shown at 2,350 ms and gone by 2,800 ms, which bounds its lifetime to about
        // 2.5 s.
        compose.mainClock.advanceTimeBy(2_350)
        compose.onNodeWithText(notice).assertExists()
        compose.mainClock.advanceTimeBy(450)
        compose.onNodeWithText(notice).assertDoesNotExist()
        compose.mainClock.autoAdvance = true
    }

    @Test
    fun backClosesTheSheetAndFromConnectWithADeviceOpensTheRemote() {
        // With the automatic remote off, connecting stays on Connect and offers Abrir control
        // instead.
        prefs { it[PrefsKeys.autoRemote] = false }
        launch()
        waitText("Dirección IP")
        compose.onNodeWithContentDescription("Dirección IP").performTextInput(decoder.host)
        click("Conectar")
        waitText("Abrir control")
        // Back on Connect, while a device is connected, opens the remote rather than leaving the
        // app.
        Espresso.pressBack()
        waitDescription("Silenciar")
        compose.onNodeWithContentDescription("Cambiar dispositivo").performClick()
        waitText("Listo")
        // Back closes the device sheet, and the remote stays underneath.
        Espresso.pressBack()
        waitGone("Listo")
        compose.onNodeWithContentDescription("Silenciar").assertExists()
    }
}
