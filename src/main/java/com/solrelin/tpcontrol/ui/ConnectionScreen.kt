/*
 * Builds the device connection screen: a Wi-Fi status card, an optional shortcut back to the
 * remote, scan controls, the found and saved device lists, and manual entry of an IP address.
 * Everything shown is read from the RemoteState and WifiStatus passed in. User actions only call
 * RemoteViewModel (scan, choose, manualConnect) or the navigation callbacks, so results come back
 * as new state on a later recomposition. The only local state is the typed address.
 * DeviceSections, ScanButton and ScanProgress take just state and callbacks, so DeviceSettings and
 * DevicePickerDialog reuse them with their own actions.
 */
package com.solrelin.tpcontrol.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.solrelin.tpcontrol.R

/**
 * State and wifi are read-only inputs here. onRemote is offered only once state.current is set,
 * and onSettings is handed to the header.
 */
@Composable
fun ConnectionScreen(
    state: RemoteState,
    vm: RemoteViewModel,
    wifi: WifiStatus,
    onSettings: () -> Unit,
    onRemote: () -> Unit,
) {
    val c = palette
    var ip by rememberSaveable { mutableStateOf("") }
    // The controller can be null, hence the safe call in connect; the Done key and the Conectar
    // button share that same lambda.
    val keyboard = LocalSoftwareKeyboardController.current
    // The view model validates the address and posts the notice for an invalid one.
    val connect = {
        keyboard?.hide()
        vm.manualConnect(ip)
    }
    // The whole screen scrolls as one column, so a long device list pushes the IP field down
    // instead of clipping it.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        ReferenceHeader("Mis dispositivos", "Totalplay y Roku en tu red Wi-Fi", openSettings = onSettings)
        Column(Modifier.fillMaxWidth().padding(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 30.dp)) {
            WifiCard(wifi)
            // The shortcut appears only while a device is connected; with state.current null, the
            // user must pick or connect one first.
            if (state.current != null) {
                Gap(12)
                TextButton("Abrir control", Modifier.fillMaxWidth(), c.elevated, c.text,
                    icon = R.drawable.i_dir, outline = c.border, onClick = onRemote)
            }
            Gap(16)
            // Passing true gives the filled primary style. The button disables itself while
            // scanProgress is non-null, so repeated taps cannot start another scan from here
            // during a scan.
            ScanButton(state, vm::scan, true)
            ScanProgress(state)
            // A tap only calls vm.choose. The connected highlight on the card then follows from
            // state.current on a later recomposition.
            DeviceSections(state) { device, isNew ->
                ConnectionDeviceCard(device, isNew, state) { vm.choose(device) }
            }
            SectionLabel("Conectar por IP")
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Every keystroke is trimmed, so leading or trailing spaces can never stay in the
                // field.
                Input(ip, { ip = it.trim() }, "Dirección IP", Modifier.weight(1f),
                    keyboardType = KeyboardType.Uri, onDone = connect)
                TextButton("Conectar", height = 48, radius = 14, onClick = connect)
            }
            Label("Búscala en la configuración de red del decodificador o del Roku.", 12.5,
                Modifier.padding(start = 4.dp, top = 8.dp), c.muted)
        }
    }
}

/** SSID when known; otherwise the reason and the button that fixes it. */
@Composable
private fun WifiCard(wifi: WifiStatus) {
    val c = palette
    Column(
        Modifier.fillMaxWidth()
            .background(c.surface, RoundedCornerShape(20.dp))
            .border(1.dp, c.border, RoundedCornerShape(20.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(13.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(40.dp).background(c.elevated, CircleShape), contentAlignment = Alignment.Center) {
                Glyph(R.drawable.i_router, 20, c.accent)
            }
            Column(Modifier.weight(1f)) {
                Label("Red Wi-Fi", 12, color = c.muted)
                // Falls back in order: the SSID if known, otherwise a permission prompt when
                // location access is missing, otherwise a generic unavailable message.
                Label(
                    wifi.name ?: if (wifi.needsPermission) "Permite la ubicación para ver su nombre"
                    else "Nombre de la red no disponible",
                    15, weight = FontWeight.SemiBold, lines = 2,
                )
            }
        }
        if (wifi.needsPermission) Label(WifiLocationExplanation, 12.5, color = c.muted)
        // The fix-it button is drawn only when the status supplies a label; tapping it runs
        // whatever onAction the caller attached.
        wifi.actionLabel?.let {
            TextButton(it, bg = c.accentSoft, fg = c.text, height = 38, size = 13, onClick = wifi.onAction)
        }
    }
}

/** New devices of the current scan (counted) above the saved ones; empty sections are left out. */
@Composable
fun DeviceSections(state: RemoteState, content: @Composable (device: Device, isNew: Boolean) -> Unit) {
    // Both sections go through one list so they render the same way. The count is baked into the
    // new section's title, so three found devices give "Nuevos (3)".
    listOf(
        Triple("Nuevos (${state.foundDevices.size})", state.foundDevices, true),
        Triple("Guardados", state.savedDevices, false),
    ).forEach { (title, devices, isNew) ->
        if (devices.isEmpty()) return@forEach
        SectionLabel(title)
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The index passed to Stagger is the position within its own section, so it restarts
            // at 0 for the saved devices.
            devices.forEachIndexed { i, device -> Stagger(i) { content(device, isNew) } }
        }
    }
}

/**
 * connected compares the device with state.current through matches, and available asks the state
 * whether it was seen on the network. connected tints the background and border and adds the
 * Conectado mark. available swaps the IP line for a green dot and an availability line.
 */
@Composable
fun ConnectionDeviceCard(device: Device, isNewDetection: Boolean, state: RemoteState, onClick: () -> Unit) {
    val c = palette
    val connected = device.matches(state.current)
    val available = state.isAvailable(device)
    Action(
        Modifier.fillMaxWidth(),
        RoundedCornerShape(20.dp),
        if (connected) c.toned(.18f) else c.surface,
        if (connected) c.accent.copy(alpha = .5f) else c.border,
        pressedScale = .98f,
        onClick = onClick,
    ) {
        Row(
            Modifier.fillMaxWidth().padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(13.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.size(44.dp).background(c.elevated, CircleShape), contentAlignment = Alignment.Center) {
                Glyph(device.kind.icon, 22, c.accent)
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.CenterVertically) {
                    Label(device.name, 15.5, Modifier.weight(1f, fill = false), weight = FontWeight.SemiBold, lines = 1)
                    // The Nuevo badge follows the isNewDetection flag, which DeviceSections sets
                    // only for the found section.
                    if (isNewDetection) {
                        Label("Nuevo", 10.5, Modifier.background(c.accentSoft, CircleShape)
                            .padding(horizontal = 7.dp, vertical = 2.dp), c.tonedText, FontWeight.Bold)
                    }
                }
                Label(device.kind.label, 12.5, color = c.muted, lines = 1)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (available) Box(Modifier.size(7.dp).background(ConnectedGreen, CircleShape))
                    // When the device is not seen as available, its stored IP is shown instead.
                    Label(if (available) "Disponible en la red" else device.ip, 12, color = c.muted, lines = 1)
                }
            }
            if (connected) {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Glyph(R.drawable.i_check, 14, ConnectedGreen)
                    Label("Conectado", 12, color = ConnectedGreen, weight = FontWeight.Bold)
                }
            }
        }
    }
}

/** [primary] gives the filled accent look (Connect); otherwise an outlined one (device sheet). */
@Composable
fun ScanButton(state: RemoteState, onScan: () -> Unit, primary: Boolean) {
    val c = palette
    // Scanning is inferred only from scanProgress being non-null. For that whole time the label
    // reads Buscando… and the button is disabled.
    val scanning = state.scanProgress != null
    TextButton(
        if (scanning) "Buscando…" else "Buscar dispositivos",
        Modifier.fillMaxWidth(),
        if (primary) c.accent else c.elevated,
        if (primary) c.onAccent else c.text,
        icon = R.drawable.i_search,
        outline = if (primary) c.accent else c.border,
        enabled = !scanning,
        onClick = onScan,
    )
}

/** Progress bar while scanning, then the scan's message ("" shows nothing). */
@Composable
fun ScanProgress(state: RemoteState) {
    val c = palette
    // The bar is drawn only while scanProgress is non-null. The value is clamped, so a progress of
    // 1.2 shows as a full bar and -0.1 as an empty one.
    state.scanProgress?.let { progress ->
        Gap(12)
        LinearProgressIndicator(
            { progress.coerceIn(0f, 1f) },
            Modifier.fillMaxWidth().height(4.dp),
            color = c.accent,
            trackColor = c.elevated,
        )
    }
    // The status message does not depend on the bar, so it can stay visible after scanProgress
    // returns to null.
    if (state.scanStatus.isNotEmpty()) {
        Label(state.scanStatus, 13, Modifier.fillMaxWidth().padding(top = 10.dp), c.muted)
    }
}
