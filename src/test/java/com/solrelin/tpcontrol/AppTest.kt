package com.solrelin.tpcontrol

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.solrelin.tpcontrol.data.PrefsKeys
import com.solrelin.tpcontrol.data.dataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlin.random.Random
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.Decoder
import stubs.Lan
import stubs.Roku
import stubs.ShadowBoundNetwork

/** Base of the app tests: the stand-ins on loopback, a Wi-Fi LAN, clean preferences, MainActivity on demand. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBoundNetwork::class], qualifiers = "w411dp-h891dp-xxhdpi")
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    val context: Application get() = ApplicationProvider.getApplicationContext()
    /** A loopback /24 of its own, so runs side by side never share the stand-ins' ports. */
    val subnet = "127.${Random.nextInt(1, 255)}.${Random.nextInt(0, 255)}"
    val decoder = Decoder(host = "$subnet.2")
    val roku = Roku(host = "$subnet.3")
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    @Before
    fun startStandIns() {
        // The view-model factory keeps the first test's Application; each test gets its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        System.setProperty("tpcontrol.scan.subnets", subnet)
        decoder.start()
        roku.start()
        Lan.wifi(context)
        prefs { it.clear(); it[PrefsKeys.migrated] = true }
    }

    @After
    fun stopStandIns() {
        scenarios.forEach { it.close() }
        decoder.stop()
        roku.stop()
        System.clearProperty("tpcontrol.scan.subnets")
    }

    fun prefs(block: (MutablePreferences) -> Unit) = runBlocking { context.dataStore.edit { block(it) } }

    fun <T> stored(key: androidx.datastore.preferences.core.Preferences.Key<T>): T? =
        runBlocking { context.dataStore.data.first()[key] }

    /** Starts MainActivity; with [welcomed] the welcome is already done. */
    fun launch(welcomed: Boolean = true): ActivityScenario<MainActivity> {
        if (welcomed) prefs { it[PrefsKeys.welcomed] = true }
        return ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }
    }

    /** Closes the activity and starts a new one, as a restart of the app does. */
    fun restart(): ActivityScenario<MainActivity> {
        scenarios.removeLast().close()
        return launch(welcomed = false)
    }

    fun waitText(text: String, timeout: Long = 8_000) = compose.waitUntil(timeout) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    fun waitGone(text: String, timeout: Long = 8_000) = compose.waitUntil(timeout) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()
    }

    fun waitDescription(text: String, timeout: Long = 8_000) = compose.waitUntil(timeout) {
        compose.onAllNodesWithContentDescription(text).fetchSemanticsNodes().isNotEmpty()
    }

    /** Waits for [condition], running the main looper meanwhile: results of device traffic and preference writes land there. */
    fun waitFor(timeout: Long = 15_000, condition: () -> Boolean) =
        compose.waitUntil(timeout) { shadowOf(Looper.getMainLooper()).idle(); condition() }
}
