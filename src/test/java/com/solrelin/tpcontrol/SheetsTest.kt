package com.solrelin.tpcontrol

import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.solrelin.tpcontrol.data.PrefsKeys
import java.time.Duration
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.Roku

class SheetsTest : AppTest() {
    /** A third device, on the LAN only after the first scan. */
    private val den = Roku(host = "$subnet.4", name = "Roku Cuarto", serial = "YN00TEST0004")

    private fun restoreRoku() {
        // Storing the device type and IP lets launch restore the Roku directly; the header text
        // confirms the restore took hold.
        prefs { it[PrefsKeys.devType] = "roku"; it[PrefsKeys.rokuIp] = roku.host }
        launch()
        waitText("Roku · ${roku.host}")
    }

    /** Connect scans and the decoder is tapped: the remote on the decoder, with the Roku known too. */
    private fun remoteOnDecoder() {
        launch()
        // The count of two expects the scan to list the decoder and the Roku, since den is not
        // running yet.
        waitText("NUEVOS (2)")
        compose.onNodeWithText(decoder.mac).performClick()
        waitText("Totalplay · ${decoder.host}")
    }

    /**
     * The finally stops den even when an assertion in block fails, so its server does not outlive
     * the test.
     */
    private fun withDen(block: () -> Unit) = try { den.start(); block() } finally { den.stop() }

    @Test
    fun appsSheetLaunchesNetflixOnRoku() {
        restoreRoku()
        compose.onNodeWithText("Apps").performClick()
        compose.onNodeWithContentDescription("Netflix").performClick()
        // One Netflix tap must produce exactly one launch, with app id 12.
        waitFor { roku.launches == listOf("12") }
        compose.onNodeWithText("Listo").performClick()
        waitGone("Aplicaciones y Canales")
    }

    @Test
    fun appsSheetDialsChannelsAndDigitsOnDecoder() {
        prefs { it[PrefsKeys.decoIp] = decoder.host; it[PrefsKeys.decoMac] = decoder.mac }
        launch()
        waitText("Totalplay · ${decoder.host}")
        compose.onNodeWithText("123").performClick()
        compose.onNodeWithContentDescription("Netflix").performClick()
        // On the decoder, Netflix is dialled as a channel: digits 1, 2 and 5, then ok.
        waitFor { decoder.keys == listOf("1", "2", "5", "ok") }
        compose.onNodeWithContentDescription("4").performClick()
        compose.onNodeWithContentDescription("2").performClick()
        // Typed digits first show as a pending channel, and no OK is sent yet.
        waitText("Canal 42")
        // The OK waits 1.2 s on the main looper, whose clock only moves when told to.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_200))
        // The drop(4) skips the four Netflix keys, leaving only the dialled 42 and its ok.
        waitFor { decoder.keys.drop(4) == listOf("4", "2", "ok") }
        // The click lands 20 px below the top of the close area, so it hits the scrim and not the
        // sheet.
        compose.onNodeWithContentDescription("Cerrar panel").performTouchInput { click(Offset(centerX, 20f)) }
        waitGone("Aplicaciones y Canales")
    }

    @Test
    fun keyboardSheetTypesDeletesAndSpaces() {
        restoreRoku()
        compose.onNodeWithText("Teclado").performClick()
        compose.onNodeWithContentDescription("Escribe aquí").performTextInput("hola")
        compose.onNodeWithText("Enviar").performClick()
        // Each typed character goes as its own Lit_ key, in order.
        waitFor { roku.keys == listOf("Lit_h", "Lit_o", "Lit_l", "Lit_a") }
        compose.onNodeWithText("Borrar").performClick()
        compose.onNodeWithText("Espacio").performClick()
        // Space is sent URL-encoded as Lit_%20, and delete is sent as Backspace.
        waitFor { roku.keys.drop(4) == listOf("Backspace", "Lit_%20") }
    }

    @Test
    fun devicesSheetSwitchesDeviceAndItsScanOpensConnect() {
        remoteOnDecoder()
        compose.onNodeWithContentDescription("Cambiar dispositivo").performClick()
        // Roku Sala is listed because of the first scan; tapping it switches the remote to the
        // Roku.
        compose.onNodeWithText("Roku Sala").performClick()
        waitText("Roku · ${roku.host}")
        withDen {
            compose.onNodeWithContentDescription("Cambiar dispositivo").performClick()
            compose.onNodeWithText("Buscar dispositivos").performClick()
            // A scan started from the sheet lands on the Connect screen, where den then appears.
            waitText("Dirección IP")
            waitText("Roku Cuarto")
        }
    }

    @Test
    fun gridLayoutShowsDevicesAsDialog() {
        prefs { it[PrefsKeys.layout] = "grid" }
        remoteOnDecoder()
        withDen {
            compose.onNodeWithContentDescription("Cambiar dispositivo").performClick()
            // In the grid layout, the device list is a Dialog rather than a sheet.
            compose.onNode(isDialog()).assertExists()
            compose.onNodeWithText("Buscar dispositivos").performClick()
            waitText("Roku Cuarto")
            compose.onNodeWithText("Roku Cuarto").performClick()
            // Picking den moves the remote to den's host.
            waitText("Roku · ${den.host}")
        }
        compose.onNodeWithContentDescription("Cambiar dispositivo").performClick()
        compose.onNodeWithText("Conectar otro dispositivo").performClick()
        waitText("Dirección IP")
    }

    @Test
    @Config(qualifiers = "w320dp-h891dp-xxhdpi") // Robolectric #8460: a Dialog with a text field never idles on wider screens.
    fun deviceSettingsRenameScanAndDisconnect() {
        remoteOnDecoder()
        compose.onNodeWithContentDescription("Ajustes").performClick()
        compose.onNodeWithText("Dispositivos").performClick()
        rename(decoder.mac, "Deco Sala")
        waitDescription("Renombrar Deco Sala")
        // An empty name clears the rename, so the label falls back to the MAC.
        rename("Deco Sala", "")
        waitDescription("Renombrar ${decoder.mac}")
        withDen {
            compose.onNodeWithText("Buscar dispositivos").performClick()
            waitText("Roku Cuarto")
        }
        compose.onNodeWithText("Desconectar").performClick()
        // Disconnect leaves the remote and returns to Connect.
        waitText("Dirección IP")
        restart()
        // The start scans only with no device restored; its results show on Connect.
        waitText("Disponible en la red")
        compose.onNodeWithText("Dirección IP").assertExists()
        // With no device restored, Connect offers no button to open the remote.
        compose.onNodeWithText("Abrir control").assertDoesNotExist()
    }

    /**
     * Finds the rename button by the current name, so from must match what the list shows.
     */
    private fun rename(from: String, to: String) {
        compose.onNodeWithContentDescription("Renombrar $from").performClick()
        compose.onNodeWithContentDescription("Nombre").performTextReplacement(to)
        compose.onNodeWithText("Guardar").performClick()
    }
}
