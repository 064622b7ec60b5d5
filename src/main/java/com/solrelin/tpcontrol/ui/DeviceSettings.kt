/*
 * Renders the device part of the settings screen and a reusable edit dialog. DeviceSettings lists
 * known devices once each, keyed by kind plus identity, or by IP when identity is empty. Each
 * device becomes a DeviceRow with a rename button, plus a disconnect button when it is connected.
 * Below the list come the shared ScanButton and ScanProgress and a help card. Renaming is two
 * steps: a row sets the local renaming device, which opens EditDialog with a draft name. Saving
 * passes device and draft to DeviceRenameAction and clears renaming, which closes the dialog.
 */
package com.solrelin.tpcontrol.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.solrelin.tpcontrol.R

/** Ajustes > Dispositivos: known devices (rename, disconnect), scan and a link to Ayuda. */
@Composable
fun DeviceSettings(vm: RemoteViewModel, state: RemoteState, onHelp: () -> Unit) {
    val c = palette
    // A non-null value means the rename dialog is open for that device; null means no dialog is
    // shown.
    var renaming by remember { mutableStateOf<Device?>(null) }
    // A device may sit in both lists; show it once.
    val devices = state.devices.distinctBy { it.kind to it.identity.ifEmpty { it.ip } }
    SettingHeading("Tus dispositivos", true)
    Group {
        // The empty message sits inside the group, so the section keeps its frame even when no
        // device is known.
        if (devices.isEmpty()) {
            Label("Aún no hay dispositivos guardados. Busca en tu red para agregarlos.", 13.5,
                Modifier.padding(12.dp), c.muted)
        }
        // Each row's rename callback captures its own device, so tapping Renombrar opens the
        // dialog for that row.
        devices.forEach { device -> DeviceRow(device, state, vm) { renaming = device } }
    }
    Gap(14)
    // The outlined style is used here. Progress and status come from the same scan state the
    // connection screen shows.
    ScanButton(state, { vm.scan() }, false)
    ScanProgress(state)
    SettingHeading("¿Problemas?")
    HelpCard("¿No aparece tu dispositivo?", "Revisa que el teléfono y el dispositivo estén en la misma red Wi-Fi.",
        "Ver ayuda", onHelp)

    // The dialog exists only while renaming is set. The draft is remembered per device, so opening
    // it for another device starts from that device's name, not the previous draft.
    renaming?.let { device ->
        var name by remember(device) { mutableStateOf(device.name) }
        // A blank name is turned back into the MAC (a Roku's IP) by the view model.
        val save = {
            DeviceRenameAction(vm)(device, name)
            renaming = null
        }
        // Dismissing the dialog only clears renaming, so nothing is saved.
        EditDialog("Renombrar dispositivo", { renaming = null }, save) {
            Input(name, { name = it }, "Nombre", Modifier.fillMaxWidth(), onDone = save)
        }
    }
}

/**
 * connected decides both the Conectado tag and whether Desconectar exists, so only the active
 * device can be disconnected from this row.
 */
@Composable
private fun DeviceRow(device: Device, state: RemoteState, vm: RemoteViewModel, onRename: () -> Unit) {
    val c = palette
    val connected = device.matches(state.current)
    Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 11.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(13.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(42.dp).background(c.toned(.26f), CircleShape), contentAlignment = Alignment.Center) {
                Glyph(device.kind.icon, 20, c.tonedText)
            }
            Column(Modifier.weight(1f)) {
                Label(device.name, 15.5, weight = FontWeight.Medium, lines = 1)
                Label(device.kind.label + " · " + if (state.isAvailable(device)) "Disponible en la red" else device.ip,
                    12.5, color = c.muted, lines = 1)
            }
            if (connected) Label("Conectado", 12, color = c.accent, weight = FontWeight.Bold)
        }
        // A start padding of 55dp is the 42dp icon plus the 13dp gap, which lines the buttons up
        // under the device text.
        Row(Modifier.padding(start = 55.dp, top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The description includes the device name, so screen readers can tell the Renombrar
            // buttons of different rows apart.
            TextButton("Renombrar", Modifier.semantics { contentDescription = "Renombrar ${device.name}" },
                c.elevated, c.text, 34, size = 12.5, icon = R.drawable.i_edit, onClick = onRename)
            if (connected) {
                TextButton("Desconectar", bg = c.dangerBg, fg = c.danger, height = 34, size = 12.5, onClick = vm::disconnect)
            }
        }
    }
}

/** Small dialog: title, [content], and Cancelar / Guardar. */
@Composable
fun EditDialog(title: String, onDismiss: () -> Unit, onSave: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    val c = palette
    // onDismiss serves both the dialog's own dismissal and Cancelar, so back or an outside tap
    // acts as cancel. Guardar calls only onSave, so onSave must close the dialog itself, as
    // DeviceSettings' save does.
    Dialog(onDismiss) {
        Column(
            Modifier.fillMaxWidth().background(c.surface, RoundedCornerShape(28.dp))
                .padding(start = 22.dp, top = 22.dp, end = 22.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Label(title, 18, weight = FontWeight.Bold)
            content()
            Row(Modifier.align(Alignment.End), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton("Cancelar", bg = Color.Transparent, fg = c.muted, height = 40, onClick = onDismiss)
                TextButton("Guardar", height = 40, onClick = onSave)
            }
        }
    }
}

/** One label/value row of Ayuda and Acerca de. */
@Composable
fun Info(label: String, value: String) {
    // The value takes the remaining width and is right-aligned. A long value wraps on the right
    // while the label keeps its natural width.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 11.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Label(label, 14, color = palette.muted)
        Label(value, 14, Modifier.weight(1f), weight = FontWeight.Medium, align = TextAlign.End)
    }
}
