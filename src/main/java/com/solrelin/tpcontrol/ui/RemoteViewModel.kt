/*
 * Holds the remote-control UI state in one StateFlow, fills it at start from saved decoders, saved
 * Rokus and the last selected device, then reconnects to that device. A connection probes an IP
 * off the main thread, merges the result into the saved or found lists through trackDevice, and
 * writes the lists to DataStore through saveDevices. Scans and availability refreshes mark devices
 * reachable only for the local network recorded in availabilityNetwork, and they drop their
 * results when that network changes. Remote commands pass through command, which runs sends one at
 * a time under a Mutex and checks before and after each send that the target is still the current
 * device. Settings setters change state first and write to storage afterwards in their own
 * coroutine.
 */
package com.solrelin.tpcontrol.ui

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Network
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.solrelin.tpcontrol.MainActivity
import com.solrelin.tpcontrol.R
import com.solrelin.tpcontrol.data.LegacyPreferences
import com.solrelin.tpcontrol.data.Prefs
import com.solrelin.tpcontrol.data.PrefsKeys
import com.solrelin.tpcontrol.data.dataStore
import com.solrelin.tpcontrol.net.IpValidation
import com.solrelin.tpcontrol.net.RokuClient
import com.solrelin.tpcontrol.net.Scanner
import com.solrelin.tpcontrol.net.TotalplayClient
import com.solrelin.tpcontrol.net.totalplayKeyFor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class RemoteViewModel(app: Application) : AndroidViewModel(app) {
    private val prefs = Prefs(app)
    private val context: Context = app.applicationContext
    private val mutableState = MutableStateFlow(RemoteState())
    val state: StateFlow<RemoteState> = mutableState.asStateFlow()
    /**
     * Device restored at start and replaced on each successful connect, matching rename or
     * trackDevice merge; verifyLast reconnects to it and disconnect clears it.
     */
    private var last: Device? = null
    /**
     * Set only when scan actually starts, so scanAutomatically keeps trying until one scan has
     * begun.
     */
    private var hasScanned = false
    /**
     * Network that the availability flags refer to; assigning a different value through
     * updateAvailabilityNetwork clears every flag.
     */
    private var availabilityNetwork: Scanner.LocalNetwork? = null
    /**
     * A view of Dispatchers.IO that runs at most 12 tasks at once.
     */
    internal val availabilityDispatcher: CoroutineDispatcher = Dispatchers.IO.limitedParallelism(12)
    private var scanJob: Job? = null
    /**
     * Cancelled by every new connect and by disconnect, so only the newest attempt can write its
     * result.
     */
    private var connectionJob: Job? = null
    /**
     * Pending channel confirmation; each digit restarts it.
     */
    private var digitsJob: Job? = null
    /**
     * Serializes all command sends so keys reach a device in call order; repeated keys are dropped
     * while it is held.
     */
    private val commands = Mutex()

    init {
        viewModelScope.launch {
            // Legacy values are imported before any read below, so they show up in this first
            // load.
            LegacyPreferences.importOnce(context)
            val aliases = prefs.getAliases()
            val saved = prefs.getDecoderList().map {
                // Decoder name comes from the MAC-keyed alias map first, then the stored alias,
                // then the MAC itself.
                Device(DeviceKind.TOTALPLAY, it.ip, aliases[it.mac] ?: it.alias.ifEmpty { it.mac }, it.mac)
            }
            val savedRokus = prefs.getRokuList().map {
                Device(DeviceKind.ROKU, it.ip, it.name.ifEmpty { it.ip }, rokuId = it.id)
            }
            val tpIp = prefs.getString(PrefsKeys.decoIp)
            // An invalid stored MAC becomes empty, and an empty MAC makes the decoder fallback
            // below match no saved entry.
            val tpMac = prefs.getString(PrefsKeys.decoMac).takeIf(TotalplayClient::isValidMac).orEmpty()
            val rokuIp = prefs.getString(PrefsKeys.rokuIp)
            val devType = prefs.getString(PrefsKeys.devType)
            // Keyed by kind plus identity, or kind plus IP when identity is empty; the first
            // occurrence wins, so a decoder and a Roku never collapse into one.
            val knownDevices = (saved + savedRokus).distinctBy { it.kind to it.identity.ifEmpty { it.ip } }
            // The last selected device is restored only for the stored device type.
            val preferredFallback = when {
                // Roku branch: reuses the saved Roku at that IP, or builds one named by the stored
                // Roku name, falling back to the IP.
                devType == DeviceKind.ROKU.key && IpValidation.isPrivateOrLocal(rokuIp) ->
                    savedRokus.firstOrNull { it.ip == rokuIp }
                        ?: Device(DeviceKind.ROKU, rokuIp, prefs.getString(PrefsKeys.rokuName, rokuIp).ifEmpty { rokuIp })
                // Any stored type other than the Roku key, including an empty one, takes the
                // decoder branch.
                devType != DeviceKind.ROKU.key && IpValidation.isPrivateOrLocal(tpIp) ->
                    saved.firstOrNull { tpMac.isNotEmpty() && tpMac.equals(it.mac, ignoreCase = true) }
                        ?: Device(DeviceKind.TOTALPLAY, tpIp, aliases[tpMac] ?: tpMac.ifEmpty { tpIp }, tpMac)
                else -> null
            }
            last = preferredFallback
            // The fallback is appended only when no known device matches it, so a selected but
            // unsaved device still appears in the list.
            val savedDevices = knownDevices + listOfNotNull(last).filterNot { current ->
                knownDevices.any { it.matches(current) }
            }
            // The whole state is replaced at once; connecting is true only when there is a device
            // to verify.
            mutableState.value = RemoteState(
                ready = true,
                theme = Theme.fromKey(prefs.getString(PrefsKeys.theme)),
                accent = Accent.fromKey(prefs.getString(PrefsKeys.accent)),
                layout = RemoteLayout.fromKey(prefs.getString(PrefsKeys.layout)),
                dynamic = prefs.getBoolean(PrefsKeys.dynamic, false),
                vibration = prefs.getBoolean(PrefsKeys.vibration, true),
                wakeLock = prefs.getBoolean(PrefsKeys.wakeLock, false),
                autoRemote = prefs.getBoolean(PrefsKeys.autoRemote, true),
                welcomed = prefs.getBoolean(PrefsKeys.welcomed, false),
                channels = prefs.getChannels(),
                savedDevices = savedDevices,
                connecting = last != null,
            )
            // Runs with restoring set, so a failed reconnect silently clears the current device.
            verifyLast()
        }
    }

    private fun update(change: (RemoteState) -> RemoteState) {
        mutableState.value = change(mutableState.value)
    }

    /**
     * Returns at once; the write finishes after the state change and is lost if viewModelScope is
     * cancelled first.
     */
    private fun persist(block: suspend () -> Unit) {
        viewModelScope.launch { block() }
    }

    fun setTheme(value: Theme) {
        update { it.copy(theme = value) }
        persist { prefs.setString(PrefsKeys.theme, value.key) }
    }

    fun setAccent(value: Accent) {
        // Picking an accent also turns dynamic colour off, and setAccentPrefs stores both in one
        // edit.
        update { it.copy(accent = value, dynamic = false) }
        persist { context.dataStore.edit { setAccentPrefs(it, value) } }
    }

    fun setLayout(value: RemoteLayout) {
        update { it.copy(layout = value) }
        persist { prefs.setString(PrefsKeys.layout, value.key) }
    }

    fun setDynamic(value: Boolean) {
        update { it.copy(dynamic = value) }
        persist { prefs.setBoolean(PrefsKeys.dynamic, value) }
    }

    fun setVibration(value: Boolean) {
        update { it.copy(vibration = value) }
        persist { prefs.setBoolean(PrefsKeys.vibration, value) }
        // haptic reads state.vibration, which was just set, so only switching on gives feedback.
        if (value) haptic()
    }

    fun setWakeLock(value: Boolean) {
        update { it.copy(wakeLock = value) }
        persist { prefs.setBoolean(PrefsKeys.wakeLock, value) }
    }

    fun setAutoRemote(value: Boolean) {
        update { it.copy(autoRemote = value) }
        persist { prefs.setBoolean(PrefsKeys.autoRemote, value) }
    }

    fun setWelcomed(value: Boolean) {
        update { it.copy(welcomed = value) }
        persist { prefs.setBoolean(PrefsKeys.welcomed, value) }
    }

    fun completeWelcome() {
        update { it.copy(welcomed = true) }
        persist { context.dataStore.edit { it.completeWelcome() } }
    }

    fun changeChannel(app: StreamingApp, value: String) {
        // Accepts 1 to 5 ASCII digits and silently ignores anything else: "12" passes, while
        // "123456" and "1a" are rejected.
        if (value.length !in 1..5 || value.any { it !in '0'..'9' }) return
        val channels = app.withChannel(state.value.channels, value)
        update { it.copy(channels = channels) }
        persist { prefs.setChannels(channels) }
    }

    fun notice(text: String?) {
        update { it.copy(notice = text) }
    }

    fun verifyLast() {
        val device = last ?: return
        // Reconnects to the remembered device with restoring set, which keeps failures silent and
        // clears current on failure.
        connect(device.ip, device.kind, device, restoring = true)
    }

    fun choose(device: Device) {
        connect(device.ip, device.kind, device)
    }

    fun manualConnect(ip: String) {
        // Neither a kind nor an expected device is given, so any device type answering at the
        // typed IP is accepted.
        connect(ip.trim(), null, null)
    }

    private fun connect(ip: String, kind: DeviceKind?, expected: Device?, restoring: Boolean = false) {
        if (!IpValidation.isPrivateOrLocal(ip)) {
            notice("Escribe una dirección IP válida de tu red local.")
            return
        }
        // A newer attempt supersedes the older one, which stops before writing state.
        connectionJob?.cancel()
        // Captured so the notice and notification appear only when the connected device differs
        // from before.
        val previous = state.value.current
        // Read before probing and compared with the network after it; availability is set only if
        // both are equal and non-null.
        val network = Scanner.localNetwork(context)
        update { it.copy(connecting = true) }
        connectionJob = viewModelScope.launch {
            val connected = withContext(Dispatchers.IO) {
                verifyDevice(ip, kind, expected, network, restoring)
            }
            if (connected == null) {
                update {
                    // A failed restore clears the current device, while a failed manual choice
                    // keeps whatever was connected.
                    val failed = it.copy(current = if (restoring) null else it.current, connecting = false)
                    if (expected == null) failed else failed.withAvailability(expected, false)
                }
                if (!restoring) notice("No se pudo conectar a $ip. Revisa que esté en la misma red.")
                return@launch
            }
            // discovered is false, so a new device goes into savedDevices rather than
            // foundDevices.
            val current = trackDevice(connected, discovered = false)
            val connectedNetwork = Scanner.localNetwork(context)
            updateAvailabilityNetwork(connectedNetwork)
            update {
                it.copy(
                    current = current,
                    connecting = false,
                    connectionCount = it.connectionCount + 1,
                    restored = restoring,
                    digits = "",
                ).withAvailability(current, network != null && network == connectedNetwork)
            }
            // Remembered for the next start and for verifyLast.
            last = current
            saveDevices(state.value.devices, current)
            if (!restoring && current != previous) {
                notice("Conectado a ${current.name}")
                notifyConnection(current)
            }
        }
    }

    /**
     * Tries a decoder unless kind is ROKU, then a Roku unless kind is TOTALPLAY, so a null kind
     * tries both. A decoder is accepted when its MAC is read and the expected device has no MAC or
     * the same one, ignoring case; its name is taken from a known device with that MAC, else the
     * MAC. A Roku is named from its reply, then the expected name, then the IP, and is rejected if
     * it does not match expected. With kind TOTALPLAY and a different MAC, the Roku step is
     * skipped and the result is null.
     */
    internal fun probe(
        ip: String,
        kind: DeviceKind?,
        expected: Device?,
        timeout: Int = 1_200,
        network: Network? = null,
    ): Device? {
        if (kind != DeviceKind.ROKU) {
            val mac = TotalplayClient.getMac(ip, timeout, network)
            if (mac != null && (expected?.mac.isNullOrEmpty() || mac.equals(expected?.mac, true))) {
                val alias = state.value.devices.firstOrNull { mac.equals(it.mac, true) }?.name ?: mac
                return Device(DeviceKind.TOTALPLAY, ip, alias, mac)
            }
        }
        if (kind != DeviceKind.TOTALPLAY) {
            val info = RokuClient.queryDeviceInfo(ip, timeout, network) ?: return null
            val device = Device(DeviceKind.ROKU, ip, info.name ?: expected?.name ?: ip, rokuId = info.id)
            return device.takeIf { expected == null || it.matches(expected) }
        }
        return null
    }

    /**
     * Stops the pending connection and channel confirmation, forgets the remembered device and
     * clears the stored connection.
     */
    fun disconnect() {
        connectionJob?.cancel()
        last = null
        digitsJob?.cancel()
        update { it.copy(current = null, connecting = false, digits = "") }
        persist { context.dataStore.edit { it.clearConnection() } }
        notice("Desconectado")
    }

    fun rename(device: Device, alias: String) {
        // A blank alias resets the name to the device's MAC; a Roku has none and gets its IP.
        val value = alias.trim().ifEmpty { device.mac.ifEmpty { device.ip } }
        // last is renamed as well, so the saveDevices call below keeps the new name for the
        // selected device.
        last = last?.let { it.renamed(device, value) }
        update { current ->
            current.copy(
                savedDevices = current.savedDevices.map { it.renamed(device, value) },
                foundDevices = current.foundDevices.map { it.renamed(device, value) },
                current = current.current?.renamed(device, value),
            )
        }
        // Reads state.value.devices when the coroutine runs, after the renaming above is applied.
        persist { saveDevices(state.value.devices, last) }
    }

    /**
     * Returns a renamed copy only for entries that match device and leaves the others unchanged.
     */
    private fun Device.renamed(device: Device, value: String) =
        if (matches(device)) copy(name = value) else this

    /**
     * Merges a probed or scanned device into the lists. A non-decoder whose name is not its IP
     * keeps its new name; otherwise a user-set existing name wins. For example, a decoder scanned
     * with name equal to its MAC keeps an existing name "Sala". rokuId falls back to the existing
     * one when the new one is empty.
     */
    private fun trackDevice(device: Device, discovered: Boolean): Device {
        val current = state.value
        val existing = current.devices.matching(device)
        val value = when (existing) {
            null -> device
            else -> {
                val name = when {
                    device.kind != DeviceKind.TOTALPLAY && device.name != device.ip -> device.name
                    else -> existing.name.takeIf { it != existing.ip } ?: device.name
                }
                device.copy(name = name, rokuId = device.rokuId.ifEmpty { existing.rokuId })
            }
        }
        // An existing entry stays in whichever list holds it; only a new device uses the
        // discovered flag.
        val wasDiscovered = existing?.let { it in current.foundDevices } ?: discovered
        // last and current are swapped for the merged value only when they matched the entry being
        // replaced.
        last = last?.let { if (it.matches(existing ?: value)) value else it }
        update { state ->
            state.copy(
                savedDevices = if (!wasDiscovered) {
                    // The old entry is replaced in place by equality, or the new value is
                    // appended.
                    existing?.let { old -> state.savedDevices.map { if (it == old) value else it } }
                        ?: state.savedDevices + value
                } else {
                    state.savedDevices
                },
                foundDevices = if (wasDiscovered) {
                    existing?.let { old -> state.foundDevices.map { if (it == old) value else it } }
                        ?: state.foundDevices + value
                } else {
                    state.foundDevices
                },
                current = state.current?.let { if (it.matches(existing ?: value)) value else it },
            )
        }
        return value
    }

    /**
     * Splits devices by kind; selected is passed through so the store can record the chosen
     * device.
     */
    private suspend fun saveDevices(devices: List<Device>, selected: Device? = null) {
        val decoders = devices.filter { it.kind == DeviceKind.TOTALPLAY }
        val rokus = devices.filter { it.kind == DeviceKind.ROKU }
        // Aliases are stored only for decoders whose name differs from the MAC.
        val namesByMac = decoders.filter { it.name != it.mac }.associate { it.mac to it.name }
        context.dataStore.edit { editor -> saveDevicesPrefs(editor, decoders, rokus, namesByMac, selected) }
    }

    fun scanAutomatically() {
        if (!hasScanned) scan()
    }

    /**
     * Keeps the flags when the network is unchanged and clears them all when it differs, including
     * a change to or from null.
     */
    private fun updateAvailabilityNetwork(network: Scanner.LocalNetwork?) {
        if (availabilityNetwork == network) return
        availabilityNetwork = network
        update { it.withAvailability(emptyList()) }
    }

    /**
     * Runs in the caller's scope and does nothing without a network, while a scan is running, or
     * while a connection is in progress.
     */
    suspend fun refreshAvailability() {
        val network = Scanner.localNetwork(context)
        updateAvailabilityNetwork(network)
        if (network == null) return
        if (scanJob?.isActive == true || state.value.connecting) return
        // Captured so a scan started during the probe can be detected by comparing jobs
        // afterwards.
        val job = scanJob
        val snapshot = state.value
        val devices = reachableDevices(snapshot, this, network)
        val currentNetwork = Scanner.localNetwork(context)
        updateAvailabilityNetwork(currentNetwork)
        // Results are dropped if the network, a scan or a connection changed meanwhile.
        if (network != currentNetwork) return
        // connectionCount grows on each successful connect, so a connection completed meanwhile
        // also voids these results.
        if (scanJob != job || state.value.connecting || state.value.connectionCount != snapshot.connectionCount) return
        update { it.withAvailability(devices) }
    }

    fun scan() {
        // Ignored until init has loaded state, and while a scan is running.
        if (!state.value.ready || scanJob?.isActive == true) return
        hasScanned = true
        // Everything known so far moves to the saved list. Their IPs are probed first by the scan.
        val previous = state.value.devices
        scanJob = viewModelScope.launch {
            val network = Scanner.localNetwork(context)
            updateAvailabilityNetwork(network)
            update {
                // Found devices and all availability flags are reset before searching.
                it.copy(
                    savedDevices = previous,
                    foundDevices = emptyList(),
                    scanProgress = 0f,
                    scanStatus = "Buscando dispositivos en tu red Wi-Fi…",
                ).withAvailability(emptyList())
            }
            var found = false
            try {
                // With no Wi-Fi network only the status is set; the finally block still clears
                // progress.
                if (network == null) {
                    update { it.copy(scanStatus = "Conéctate a tu red Wi-Fi para buscar dispositivos.") }
                    return@launch
                }
                Scanner.scan(
                    local = network,
                    knownIps = previous.map { it.ip },
                    onDevice = { discovered ->
                        if (availabilityNetwork == network) {
                            // A result with a MAC is a decoder named by its MAC; otherwise it is a
                            // Roku named by its reported name or its IP.
                            val device = discovered.mac?.let { Device(DeviceKind.TOTALPLAY, discovered.ip, it, it) }
                                ?: Device(DeviceKind.ROKU, discovered.ip, discovered.rokuName ?: discovered.ip, rokuId = discovered.rokuId)
                            found = true
                            val value = trackDevice(device, discovered = true)
                            update { it.withAvailability(value, true) }
                        }
                    },
                    onProgress = { checked, total -> update { it.copy(scanProgress = checked / total.toFloat()) } },
                )
                // The network is read again after the scan, and that read also resets availability
                // if it changed.
                val changedNetwork = Scanner.localNetwork(context).also(::updateAvailabilityNetwork) != network
                update { it.copy(scanStatus = when {
                    changedNetwork -> "Cambió la red. Busca dispositivos de nuevo."
                    !found -> "No se encontraron dispositivos. Revisa que estén conectados a tu red Wi-Fi."
                    else -> ""
                }) }
                // The lists are written only when at least one device answered.
                if (found) saveDevices(state.value.devices, last)
            } finally {
                // Runs on completion, early return and cancellation, so the progress bar always
                // ends.
                update { it.copy(scanProgress = null) }
            }
        }
    }

    /**
     * Gives a 12 ms one-shot pulse; returns early when vibration is off in state or the device has
     * no vibrator.
     */
    fun haptic() {
        if (!state.value.vibration) return
        val vibrator = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
                context.getSystemService(VibratorManager::class.java).defaultVibrator
            else -> context.getSystemService(Vibrator::class.java)
        }
        if (!vibrator.hasVibrator()) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(12, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(12)
        }
    }

    private fun notifyConnection(device: Device) {
        // Notification channels exist only from API 26, so older versions get no notification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java)
        if (!manager.areNotificationsEnabled()) return
        val channel = "connections"
        // Creating a channel that already exists is allowed, so this runs on every connection.
        manager.createNotificationChannel(
            NotificationChannel(channel, "Conexión", NotificationManager.IMPORTANCE_LOW),
        )
        val intent = PendingIntent.getActivity(
            context,
            0,
            Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE,
        )
        // Uses fixed ID 1, so each new connection replaces the previous notification.
        manager.notify(
            1,
            Notification.Builder(context, channel)
                .setSmallIcon(R.drawable.notification_remote)
                .setContentTitle("Conectado a ${device.name}")
                .setContentText("${device.kind.label} · ${device.ip}")
                .setContentIntent(intent)
                .setAutoCancel(true)
                .build(),
        )
    }

    /**
     * Repeated key events skip the haptic pulse and the error notices, and are dropped while
     * another command holds the mutex.
     */
    fun key(logical: String, repeat: Boolean = false) {
        if (!repeat) haptic()
        command(quiet = repeat, dropIfBusy = repeat, send = { send(it, logical) })
    }

    fun power() {
        haptic()
        // Always returns true, so command never adds its own notice; power reports the decoder
        // failure or Roku result on Main instead.
        command(quiet = true) { device ->
            if (device.kind == DeviceKind.TOTALPLAY) {
                if (!send(device, "on_off")) {
                    withContext(Dispatchers.Main) { notifyNoResponse() }
                }
            } else {
                val result = RokuClient.powerToggle(device.ip)
                withContext(Dispatchers.Main) { showPowerResult(result, device) }
            }
            true
        }
    }

    fun type(text: String) {
        // Sends one key per character with 120 ms between keys, so "abc" sends a, b, c.
        command { device -> sendSequence(device, text.map(Char::toString), 120) }
    }

    fun digit(value: String) {
        // Captured before the key is sent, so later digits are confirmed only on this same device.
        val target = state.value.current
        key(value)
        target ?: return
        // Keeps the last six digits: after 1234567 the buffer holds "234567".
        update { it.copy(digits = (it.digits + value).takeLast(6)) }
        digitsJob?.cancel()
        // Entered digits are confirmed on the decoder after a short pause.
        digitsJob = viewModelScope.launch {
            // Each new digit cancels this job, so confirmation follows 1.2 s after the last digit.
            delay(1_200)
            val channel = state.value.digits
            update { it.copy(digits = "") }
            // Confirms only on a decoder that is still the current device.
            if (channel.isNotEmpty() && target.kind == DeviceKind.TOTALPLAY && target.matches(state.value.current)) {
                command(quiet = true) { sendOk(it) }
                notice("Canal $channel")
            }
        }
    }

    fun launchApp(app: StreamingApp) {
        haptic()
        val channel = app.channel(state.value.channels)
        command { device -> launchAppOnDevice(app, channel, device) }
    }

    /**
     * Stops at the first failed send or once the current device changes between keys; an empty
     * list returns true.
     */
    internal suspend fun sendSequence(device: Device, keys: List<String>, interval: Long): Boolean {
        keys.forEachIndexed { index, key ->
            if (index > 0) delay(interval)
            val current = state.value.current ?: return false
            if (!current.matches(device) || !send(device, key)) return false
        }
        return true
    }

    internal fun send(device: Device, logical: String): Boolean = when (device.kind) {
        // A logical key with no Roku equivalent counts as not delivered.
        DeviceKind.ROKU -> RokuClient.ecpNameFor(logical)?.let { RokuClient.keypress(device.ip, it) } ?: false
        DeviceKind.TOTALPLAY -> TotalplayClient.sendKey(device.ip, totalplayKeyFor(logical))
    }

    /**
     * The device is captured at call time and checked again under the lock, so commands queued
     * before a device switch are dropped. A failure notice appears only when the command is not
     * quiet, the send failed, and the same device is still current.
     */
    private fun command(
        quiet: Boolean = false,
        dropIfBusy: Boolean = false,
        send: suspend (Device) -> Boolean,
    ) {
        val device = state.value.current ?: run {
            if (!quiet) notice("Conecta un dispositivo para usar el control.")
            return
        }
        // isLocked is read without acquiring the lock, so this drop is only a best-effort check.
        if (dropIfBusy && commands.isLocked) return
        viewModelScope.launch {
            commands.withLock {
                val current = state.value.current
                if (current?.matches(device) != true) return@launch
                val delivered = withContext(Dispatchers.IO) { commandOk(send, device) }
                val unchanged = state.value.current?.matches(device) == true
                if (!delivered && !quiet && unchanged) {
                    notice("El dispositivo no respondió al comando.")
                }
            }
        }
    }
}

/** Finds the entry matching [device]: by identity, then by [Device.matches], and for a Roku with an identity by the only same-named Roku, if that one has no identity. */
private fun List<Device>.matching(device: Device): Device? {
    firstOrNull { it.kind == device.kind && it.identity.isNotEmpty() && it.identity.equals(device.identity, ignoreCase = true) }?.let { return it }
    firstOrNull { it.matches(device) }?.let { return it }
    if (device.kind == DeviceKind.ROKU && device.identity.isNotEmpty() && device.name != device.ip) {
        // singleOrNull gives null when no Roku or more than one Roku has that name, so two Rokus
        // named "TV" match nothing.
        return singleOrNull { it.kind == DeviceKind.ROKU && it.name == device.name }?.takeIf { it.identity.isEmpty() }
    }
    return null
}
