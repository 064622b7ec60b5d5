/*
 * Opens each settings page from the menu and checks that its choices are stored in DataStore and
 * take effect on the window: status bar colour, keep-screen-on flag, welcome tutorial. Restarts
 * then show that they persist. open walks from the settings button through page names. click and
 * toggle scroll before tapping. waitExact matches whole texts, where the base class's waitText
 * matches substrings. The last test shows the last device being probed again on a restart from
 * help, and the about page's changelog.
 */
package com.solrelin.tpcontrol

import android.view.WindowManager
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.solrelin.tpcontrol.data.PrefsKeys
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

class SettingsTest : AppTest() {
    /**
     * Settings pages can run past the screen, so each target is scrolled into view first.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    private fun toggle(title: String) = compose.onNodeWithContentDescription(title).performScrollTo().performClick()
    /**
     * Whole-text match, so for example CH 125 is not satisfied by a longer label; waitFor also
     * runs the main looper.
     */
    private fun waitExact(text: String) = waitFor { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** From Connect or the remote: Ajustes, then each entry of [path]. */
    private fun open(vararg path: String) {
        waitDescription("Ajustes")
        compose.onNodeWithContentDescription("Ajustes").performClick()
        path.forEach { waitExact(it); click(it) }
    }

    private fun connectByIp() {
        waitText("Dirección IP")
        compose.onNodeWithContentDescription("Dirección IP").performTextInput(decoder.host)
        click("Conectar")
    }

    @Test
    fun settingsMenuOpensItsFiveEntries() {
        launch()
        // With no path it only opens the settings menu.
        open()
        mapOf(
            "Apariencia" to "Negro OLED", "Dispositivos" to "Tus dispositivos", "Experiencia" to "Vibración al pulsar",
            "Ayuda y soporte" to "Problemas frecuentes", "Acerca de" to "Changelog",
        ).forEach { (entry, body) ->
            click(entry)
            waitExact(body)
            compose.onNodeWithContentDescription("Volver").performClick()
            // Back returns to the menu, which this subtitle identifies.
            waitText("Personaliza la app")
        }
    }

    @Test
    fun appearanceThemeAccentMaterialYouAndLayoutSurviveARestart() {
        val scenario = launch()
        open("Apariencia")
        val bars = mutableMapOf<String, Int>()
        listOf("Oscuro" to "dark", "Claro" to "light", "Negro OLED" to "oled").forEach { (label, key) ->
            click(label)
            waitFor { stored(PrefsKeys.theme) == key }
            compose.waitForIdle()
            scenario.onActivity { bars[key] = it.window.statusBarColor }
        }
        // Dark, light and OLED each give the status bar a different colour.
        assertEquals(3, bars.values.toSet().size)
        toggle("Colores de Material You")
        waitFor { stored(PrefsKeys.dynamic) == true }
        toggle("Coral")
        // Choosing an accent turns Material You off.
        waitFor { stored(PrefsKeys.accent) == "coral" && stored(PrefsKeys.dynamic) == false }
        listOf("Predeterminado" to "default", "Cuadrícula" to "grid", "Material Expressive 3" to "material").forEach { (label, key) ->
            click(label)
            waitFor { stored(PrefsKeys.layout) == key }
        }
        val again = restart()
        open("Apariencia")
        compose.waitForIdle()
        // After the restart the OLED theme is applied again, with the same status bar colour.
        again.onActivity { assertEquals(bars["oled"], it.window.statusBarColor) }
        compose.onNodeWithText("Negro OLED").assertIsSelected()
        compose.onNodeWithContentDescription("Coral").assertIsSelected()
        compose.onNodeWithContentDescription("Colores de Material You").assertIsOff()
        compose.onNodeWithText("Material Expressive 3").assertIsSelected()
    }

    // Robolectric loops forever on a Compose Dialog holding a text field when the window is wider than
    // 320dp (robolectric/robolectric#8460), so the channel dialog runs at that width.
    @Test
    @Config(qualifiers = "w320dp-h891dp-xxhdpi")
    fun experienceTogglesPersistAndActAndAChannelIsEdited() {
        val scenario = launch()
        open("Experiencia")
        // Each switch is tapped once, flipping its default.
        listOf("Vibración al pulsar", "Mantener pantalla encendida", "Abrir el control al conectar", "Tutorial de bienvenida")
            .forEach { toggle(it) }
        // The tutorial switch on means the welcome is not done, so it is stored as welcomed false.
        compose.onNodeWithContentDescription("Tutorial de bienvenida").assertIsOn()
        waitFor {
            stored(PrefsKeys.vibration) == false && stored(PrefsKeys.wakeLock) == true &&
                stored(PrefsKeys.autoRemote) == false && stored(PrefsKeys.welcomed) == false
        }
        val keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        compose.waitForIdle()
        // Keeping the screen on sets the window's keep-screen-on flag.
        scenario.onActivity { assertTrue(it.window.attributes.flags and keepOn != 0) }
        // Only digits, at most five; an empty field goes back to the default.
        click("CH 125")
        compose.onNodeWithContentDescription("Canal").performTextClearance()
        // Letters are dropped and only five digits are kept: 9a87654 gives 98765.
        compose.onNodeWithContentDescription("Canal").performTextInput("9a87654")
        compose.onNodeWithText("Guardar").performClick()
        waitExact("CH 98765")
        waitFor { stored(PrefsKeys.appChannels)?.contains("\"netflix\":\"98765\"") == true }
        click("CH 98765")
        compose.onNodeWithContentDescription("Canal").performTextClearance()
        compose.onNodeWithText("Guardar").performClick()
        // Saving an empty field restores channel 125.
        waitExact("CH 125")
        waitFor { stored(PrefsKeys.appChannels)?.contains("\"netflix\":\"125\"") == true }
        val again = restart()
        // The welcome flag was cleared, so the restart shows the welcome, with the keep-screen-on
        // flag still applied.
        waitText("Empezar")
        again.onActivity { assertTrue(it.window.attributes.flags and keepOn != 0) }
    }

    @Test
    fun helpShowsTheDeviceTutorialAndRestartReverifiesThenAbout() {
        // With auto-open off, connecting stays on Connect and offers to open the remote.
        prefs { it[PrefsKeys.autoRemote] = false }
        launch()
        connectByIp()
        waitText("Abrir control")
        open("Ayuda y soporte")
        waitExact("Dirección MAC")
        // Help shows the connected device's MAC and IP.
        compose.onNodeWithText(decoder.mac).assertExists()
        compose.onNodeWithText(decoder.host).assertExists()
        click("Ver tutorial")
        waitExact("1 · Conecta tu dispositivo")
        click("Entendido")
        waitExact("Reiniciar la app")
        // Back on Connect, the last device is probed again: now that it is gone, it is dropped.
        decoder.stop()
        click("Reiniciar la app")
        waitText("Dirección IP")
        // The probe fails, so the open-remote offer goes away.
        waitGone("Abrir control")
        open("Acerca de")
        // Tapping the version opens the changelog.
        click("v3.3-beta")
        waitText("Agregamos Cuadrícula")
    }
}
