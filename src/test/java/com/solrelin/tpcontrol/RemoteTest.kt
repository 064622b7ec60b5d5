package com.solrelin.tpcontrol

import android.os.Looper
import android.os.VibratorManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import com.solrelin.tpcontrol.data.PrefsKeys
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RemoteTest : AppTest() {
    /** Content description → (Totalplay name, Roku ECP name), for every key but power. */
    private val keys = listOf(
        "Arriba" to ("up" to "Up"), "Abajo" to ("down" to "Down"),
        "Izquierda" to ("left" to "Left"), "Derecha" to ("right" to "Right"), "OK" to ("ok" to "Select"),
        "Atrás" to ("back" to "Back"), "Inicio" to ("KEY_MENU" to "Home"), "Silenciar" to ("mute" to "VolumeMute"),
        "Subir volumen" to ("volume_up" to "VolumeUp"), "Bajar volumen" to ("volume_down" to "VolumeDown"),
        "Canal siguiente" to ("channel_up" to "ChannelUp"), "Canal anterior" to ("channel_down" to "ChannelDown"),
        "Anterior" to ("prev" to "Rev"), "Reproducir o pausar" to ("play_pause" to "Play"),
        "Siguiente" to ("next" to "Fwd"), "Repetir" to ("replay" to "InstantReplay"),
        "Información" to ("info" to "Info"), "Guía" to ("KEY_GUIDE" to "Search"),
    )

    /**
     * With default preferences, connecting opens the remote, so the OK key showing marks the end
     * of connect.
     */
    private fun connect(host: String) {
        launch()
        waitDescription("Dirección IP")
        compose.onNode(hasContentDescription("Dirección IP")).performTextInput(host)
        compose.onNode(hasText("Conectar")).performClick()
        waitDescription("OK")
    }

    /**
     * Scrolls first, so keys placed off screen in a layout can still be clicked.
     */
    private fun press(description: String) = compose.onNode(hasContentDescription(description)).performScrollTo().performClick()

    /** Waits for [actual] to equal [expected], then asserts it, so a failure shows both. */
    private fun expect(expected: List<String>, actual: () -> List<String>) {
        // runCatching absorbs the 15 s timeout so the assertion below reports both lists.
        runCatching { waitFor { actual() == expected } }
        assertEquals(expected, actual())
    }

    /**
     * Advances the main looper's clock by ms, running every task that falls due meanwhile.
     */
    private fun idleMain(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The shadow records the duration of the last vibration.
     */
    private val vibrator get() = shadowOf(context.getSystemService(VibratorManager::class.java).defaultVibrator)

    @Test
    fun everyKeyInEveryLayoutReachesTheDecoderByItsTotalplayName() {
        connect(decoder.host)
        // The decoder's log spans all three layouts, so the expected list only grows, one entry
        // per press.
        val sent = mutableListOf<String>()
        for (layout in listOf("default", "material", "grid")) {
            if (layout != "default") {
                // "default" is already active; each other layout is saved and then applied by a
                // restart.
                prefs { it[PrefsKeys.layout] = layout }
                restart()
                waitDescription("OK")
            }
            keys.forEach { (label, names) ->
                press(label)
                // apply returns the same list after the add, so expected and sent stay one list.
                expect(sent.apply { add(names.first) }) { decoder.keys }
            }
            press("Encender o apagar")
            expect(sent.apply { add("on_off") }) { decoder.keys }
            // A swipe across the pad, mostly to the right, sends one arrow.
            compose.onNode(hasContentDescription("OK")).performTouchInput { swipe(center, center + Offset(300f, 120f)) }
            // 300 px right against 120 px down: the horizontal part is larger, so the swipe sends
            // right.
            expect(sent.apply { add("right") }) { decoder.keys }
        }
        // With vibration on by default, presses vibrate, and the last vibration lasted 12 ms.
        assertEquals(12L, vibrator.milliseconds)
        decoder.stop()
        press("Encender o apagar")
        // Power to a silent decoder gives the decoder's own notice, and other keys give the
        // general one.
        waitText("No respondió el decodificador")
        press("OK")
        waitText("El dispositivo no respondió al comando.")
    }

    @Test
    fun rokuGetsEcpNamesPowerFlipsItsModeAndDigitsSendNoOk() {
        connect(roku.host)
        val sent = mutableListOf<String>()
        keys.forEach { (label, names) ->
            press(label)
            // The roku gets the second name of each pair, its ECP key.
            expect(sent.apply { add(names.second) }) { roku.keys }
        }
        // A Roku gets digits as literals and no OK after the pause.
        compose.onNode(hasText("123")).performClick()
        press("7")
        // 1.5 s is past the decoder's 1200 ms wait, yet no Select follows the 7.
        idleMain(1_500)
        press("0")
        expect(sent.apply { addAll(listOf("Lit_7", "Lit_0")) }) { roku.keys }
        // Closes the digit pad, so the power key can be pressed again.
        compose.onNode(hasText("Listo")).performClick()
        press("Encender o apagar")
        waitText("TV apagada")
        assertEquals("DisplayOff", roku.powerMode)
        press("Encender o apagar")
        waitText("TV encendida")
        assertEquals("PowerOn", roku.powerMode)
        expect(sent.apply { addAll(listOf("PowerOff", "PowerOn")) }) { roku.keys }
        roku.stop()
        press("Encender o apagar")
        waitText("No se pudo contactar la TV")
        press("OK")
        waitText("El dispositivo no respondió al comando.")
    }

    @Test
    fun holdingVolumeRepeatsUntilReleasedWithoutVibrationWhenOff() {
        // Vibration is off before launch, so no key press may vibrate.
        prefs { it[PrefsKeys.vibration] = false }
        connect(decoder.host)
        val volume = compose.onNode(hasContentDescription("Subir volumen"))
        volume.performTouchInput { down(center) }
        // Holding the key repeats volume_up; three arrivals prove the repeat.
        waitFor { decoder.keys.size >= 3 }
        volume.performTouchInput { up() }
        press("OK")
        waitFor { decoder.keys.lastOrNull() == "ok" }
        // A second passes on the Compose clock after release, leaving time for any stray repeat to
        // arrive.
        compose.mainClock.advanceTimeBy(1_000)
        press("Atrás")
        waitFor { decoder.keys.lastOrNull() == "back" }
        // Once the leading volume_up repeats are dropped, only ok and back remain, so nothing
        // repeated after release.
        assertEquals(listOf("ok", "back"), decoder.keys.dropWhile { it == "volume_up" })
        assertEquals(0L, vibrator.milliseconds)
    }

    @Test
    fun channelDigitsSendOkToTheDecoder1200MsAfterTheLastOne() {
        // Timeline: 1 at 0 ms, 2 at 1000 ms, nothing at 2100 ms, then ok at 2200 ms, which is 1200
        // ms after the last digit.
        connect(decoder.host)
        compose.onNode(hasText("123")).performClick()
        press("1")
        expect(listOf("1")) { decoder.keys }
        idleMain(1_000)
        press("2")
        expect(listOf("1", "2")) { decoder.keys }
        idleMain(1_100)
        // 1100 ms after the 2 the timer has not fired, so no ok yet.
        assertEquals(listOf("1", "2"), decoder.keys)
        idleMain(100)
        expect(listOf("1", "2", "ok")) { decoder.keys }
        // The two digits are shown as the tuned channel.
        waitText("Canal 12")
    }
}
