/*
 * Each test seeds DataStore through savedDecoder, savedRoku or prefs, writing device lists in the
 * encoding Prefs uses. It then launches MainActivity and drives it by text and content
 * description, and reads the results back with stored and the Prefs parsers. restart closes the
 * activity and launches a new one without setting the welcome flag, so each check after a restart
 * sees only what the store kept. Writes land asynchronously, so assertions on stored values sit
 * behind waitFor.
 */
package com.solrelin.tpcontrol

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.solrelin.tpcontrol.data.DecoderDevice
import com.solrelin.tpcontrol.data.Prefs
import com.solrelin.tpcontrol.data.PrefsKeys
import com.solrelin.tpcontrol.data.RokuDevice
import java.io.File
import org.iq80.leveldb.Options
import org.iq80.leveldb.impl.Iq80DBFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.annotation.Config

/** Connecting, Roku power, app launches, managing devices and restoring them, through MainActivity against the stand-ins. */
class DevicesTest : AppTest() {
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    private fun clickDesc(text: String) = compose.onNodeWithContentDescription(text).performClick()
    /**
     * The power button's description marks the remote screen as shown.
     */
    private fun remote() = waitDescription("Encender o apagar")
    /**
     * An absent list key parses as the empty string, which gives an empty list.
     */
    private fun rokus() = Prefs.parseRokus(stored(PrefsKeys.rokuList).orEmpty())

    /**
     * Saves the decoder in the device list. With selected it also becomes the current device of
     * type "totalplay"; with false it stays saved but unchosen.
     */
    private fun savedDecoder(selected: Boolean = true) = prefs {
        it[PrefsKeys.decoList] = Prefs.encodeDecoders(listOf(DecoderDevice(decoder.host, decoder.mac)))
        if (selected) { it[PrefsKeys.decoIp] = decoder.host; it[PrefsKeys.decoMac] = decoder.mac; it[PrefsKeys.devType] = "totalplay" }
    }

    /**
     * Saves the roku and makes it the current device of type "roku".
     */
    private fun savedRoku() = prefs {
        it[PrefsKeys.rokuList] = Prefs.encodeRokus(listOf(RokuDevice(roku.host, roku.name, roku.serial)))
        it[PrefsKeys.rokuIp] = roku.host; it[PrefsKeys.rokuName] = roku.name; it[PrefsKeys.devType] = "roku"
    }

    @Test
    fun connectsRokuByIpAndDecoderByCardAndRestoresAfterRestart() {
        launch()
        waitDescription("Dirección IP")
        val field = compose.onNodeWithContentDescription("Dirección IP")
        field.performTextInput("8.8.8.8")
        click("Conectar")
        waitText("Escribe una dirección IP válida de tu red local.")
        field.performTextReplacement(roku.host)
        click("Conectar")
        waitText("Conectado a Roku Sala")
        remote()
        // Goes back to the device list, where the decoder shows by its MAC.
        clickDesc("Cambiar dispositivo")
        waitText(decoder.mac)
        click(decoder.mac)
        waitText("Conectado a ${decoder.mac}")
        // Both preference writes land asynchronously, so the test waits for the device type and
        // the roku list before reading them.
        waitFor { stored(PrefsKeys.devType) == "totalplay" && rokus().isNotEmpty() }
        assertEquals(listOf(RokuDevice(roku.host, "Roku Sala", roku.serial)), rokus())
        assertEquals(roku.host, stored(PrefsKeys.rokuIp))
        assertEquals(decoder.mac, stored(PrefsKeys.decoMac))
        assertEquals(listOf(DecoderDevice(decoder.host, decoder.mac, decoder.mac)), Prefs.parseDecoders(stored(PrefsKeys.decoList)!!))

        // The welcome flag saved by the first launch keeps this restart on the remote.
        restart()
        remote()
        waitText(decoder.mac)
        clickDesc("OK")
        waitFor { decoder.keys == listOf("ok") }
        // The connected notice is not shown when the saved device is restored after a restart.
        compose.onNodeWithText("Conectado a", substring = true).assertDoesNotExist()
    }

    @Test
    @Config(qualifiers = "w320dp-h891dp-xxhdpi") // Robolectric #8460: a Dialog holding a text field never idles when wider.
    fun renameAndDisconnectPersist() {
        // The roku is only listed; savedDecoder makes the decoder the current device.
        prefs { it[PrefsKeys.rokuList] = Prefs.encodeRokus(listOf(RokuDevice(roku.host, roku.name, roku.serial))) }
        savedDecoder()
        launch()
        remote()
        clickDesc("Ajustes")
        click("Dispositivos")
        // A blank name gives a Roku, which has no MAC, its IP.
        clickDesc("Renombrar ${roku.name}")
        compose.onNodeWithContentDescription("Nombre").performTextReplacement("")
        click("Guardar")
        // A blank name falls back to the roku's IP.
        waitFor { rokus().single().name == roku.host }
        clickDesc("Renombrar ${decoder.mac}")
        waitText("Renombrar dispositivo")
        compose.onNodeWithContentDescription("Nombre").performTextReplacement("Sala")
        click("Guardar")
        // Decoder aliases are stored as a map keyed by MAC.
        waitFor { Prefs.parseAliases(stored(PrefsKeys.decoAlias).orEmpty()) == mapOf(decoder.mac to "Sala") }

        restart()
        remote()
        // The alias replaces the MAC on screen after a restart.
        waitText("Sala")
        clickDesc("Ajustes")
        click("Dispositivos")
        click("Desconectar")
        waitText("Desconectado")
        // Disconnecting clears the current device: its type and its decoder IP are both gone.
        waitFor { stored(PrefsKeys.devType) == null }
        assertNull(stored(PrefsKeys.decoIp))

        // After the restart the app opens on Connect, still lists the device by its alias, and
        // shows no remote.
        restart()
        waitDescription("Dirección IP")
        waitText("Sala")
        compose.onNodeWithContentDescription("Encender o apagar").assertDoesNotExist()
    }

    @Test
    fun rokuPowerTogglesAndUnreachableRokuGivesItsNotice() {
        savedRoku()
        launch()
        remote()
        clickDesc("Encender o apagar")
        waitText("TV apagada")
        assertEquals("DisplayOff", roku.powerMode)
        clickDesc("Encender o apagar")
        waitText("TV encendida")
        // The two presses reach the roku as PowerOff and then PowerOn.
        assertEquals(listOf("PowerOff", "PowerOn"), roku.keys)
        roku.stop()
        clickDesc("Encender o apagar")
        // With the roku stopped, the same press gives its own unreachable notice.
        waitText("No se pudo contactar la TV")
    }

    @Test
    fun appLaunchesOnRokuByIdAndOnDecoderByChannelAndOk() {
        // The roku is the current device, so the remote opens on it; the decoder is only saved.
        savedDecoder(selected = false)
        savedRoku()
        launch()
        remote()
        click("Apps")
        clickDesc("Netflix")
        // The roku launches the app by its id, 12, in a single request.
        waitFor { roku.launches == listOf("12") }
        click("Listo")
        clickDesc("Cambiar dispositivo")
        click(decoder.mac)
        waitText("Conectado a ${decoder.mac}")
        click("Apps")
        clickDesc("Netflix")
        // The decoder has no app launch: the tile tunes channel 125 digit by digit and then sends
        // ok.
        waitFor { decoder.keys == listOf("1", "2", "5", "ok") }
    }

    @Test
    fun scanMergesSavedRokuWithoutIdentityByName() {
        prefs { it[PrefsKeys.rokuList] = Prefs.encodeRokus(listOf(RokuDevice("$subnet.9", roku.name))) }
        launch()
        waitFor { rokus().any { it.id == roku.serial } }
        assertEquals(listOf(RokuDevice(roku.host, roku.name, roku.serial)), rokus())
    }

    @Test
    fun legacyWebViewSettingsAreImportedOnce() {
        // Without the migrated flag, launch imports the old WebView settings.
        prefs { it.remove(PrefsKeys.migrated) }
        val dir = File(context.applicationInfo.dataDir, "app_webview/Default/Local Storage/leveldb").apply { mkdirs() }
        System.setProperty("leveldb.mmap", "false")
        // Each key is the origin prefix, two separator bytes and the setting's name, and each
        // value is one leading byte followed by the text.
        Iq80DBFactory.factory.open(dir, Options().createIfMissing(true)).use { db ->
            mapOf(
                "tp_deco_list_v2" to Prefs.encodeDecoders(listOf(DecoderDevice(decoder.host, decoder.mac))),
                "tp_deco_alias_v2" to """{"${decoder.mac}":"Sala"}""",
                "tp_deco_ip_v11" to decoder.host,
                "tp_deco_mac_v2" to decoder.mac,
                "tp_welcomed_v2" to "1",
                "tp_haptic_v2" to "0",
            ).forEach { (name, value) ->
                db.put("_file://".toByteArray() + byteArrayOf(0, 1) + name.toByteArray(), byteArrayOf(1) + value.toByteArray(Charsets.ISO_8859_1))
            }
        }
        // No welcome flag is set here: the imported welcome entry is what lets the remote open.
        launch(welcomed = false)
        remote()
        waitText("Sala")
        // The imported haptic value "0" becomes vibration off.
        assertEquals(false, stored(PrefsKeys.vibration))
        assertEquals(decoder.host, stored(PrefsKeys.decoIp))
        assertEquals(true, stored(PrefsKeys.migrated))

        prefs { it.remove(PrefsKeys.vibration) }
        restart()
        remote()
        // The migrated flag stops a second import, so the removed vibration setting is not
        // restored from the old store.
        assertNull(stored(PrefsKeys.vibration))
    }
}
