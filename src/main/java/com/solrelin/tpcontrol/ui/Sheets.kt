/*
 * Provides the overlays shown over the remote: an animated bottom sheet, the bodies of the apps
 * and keyboard sheets, and a device picker dialog. BottomSheet keeps the last non-null sheet in
 * local state, so its content can slide out after the caller clears sheet; tapping the scrim calls
 * onClose. KeyboardSheetBody branches on the sheet. APPS shows streaming app tiles and a digit
 * pad; any other sheet shows a text box with send, delete and space keys. All of these send
 * through the view model. DevicePickerDialog reuses DeviceSections, ScanButton and ScanProgress
 * from the connection screen.
 */
package com.solrelin.tpcontrol.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.solrelin.tpcontrol.R

/** Scrim plus [BottomSheetContent] sliding up from the bottom while [sheet] is set. */
@Composable
fun BottomSheet(sheet: Sheet?, state: RemoteState, vm: RemoteViewModel, onClose: () -> Unit, onScan: () -> Unit) {
    val c = palette
    // The last shown sheet stays drawn while the exit animation runs.
    var shown by remember { mutableStateOf(sheet) }
    // Only non-null values replace shown. Closing keeps the old content for the exit slide, while
    // switching between two sheets updates it at once.
    if (sheet != null && sheet != shown) shown = sheet
    BoxWithConstraints(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        // The sheet body is capped at 85% of the available height, for example 680dp when the box
        // is 800dp tall.
        val limit = maxHeight * .85f
        // The scrim and the sheet animate separately: the scrim fades, and the sheet slides by its
        // own full height.
        AnimatedVisibility(sheet != null, enter = fadeIn(), exit = fadeOut()) {
            // A tap anywhere on the scrim closes the panel, and no ripple is drawn because the
            // indication is null.
            Box(
                Modifier.fillMaxSize()
                    .background(Color.Black.copy(alpha = .45f))
                    .semantics { contentDescription = "Cerrar panel" }
                    .clickable(interactionSource = null, indication = null, onClick = onClose)
            )
        }
        AnimatedVisibility(sheet != null, enter = slideInVertically { it }, exit = slideOutVertically { it }) {
            shown?.let { BottomSheetContent(limit, c, it, state, onScan, onClose, vm) }
        }
    }
}

/** Body of the apps sheet (streaming apps + 123 pad) and of the keyboard sheet. */
@Composable
fun KeyboardSheetBody(sheet: Sheet, vm: RemoteViewModel, state: RemoteState) {
    val c = palette
    val tile = RoundedCornerShape(18.dp)
    // The apps branch returns early, so the keyboard's text state below is only created for the
    // keyboard sheet.
    if (sheet == Sheet.APPS) {
        SectionLabel("Aplicaciones")
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            StreamingApp.entries.forEach { app ->
                Action(Modifier.weight(1f).aspectRatio(1f), tile, c.elevated, c.border, onClick = { vm.launchApp(app) }) {
                    StreamingLogo(app, Modifier.fillMaxSize().padding(12.dp), description = app.label, background = c.elevated)
                }
            }
        }
        // The title depends on the connected device's kind; with no device connected, it reads
        // Canal.
        SectionLabel(if (state.current?.kind == DeviceKind.ROKU) "Números" else "Canal")
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Empty strings mark blank cells and become spacers, which keeps 0 under 8 in the last
            // row.
            listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf("", "0", "")).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    row.forEach { d ->
                        if (d.isEmpty()) Spacer(Modifier.weight(1f))
                        else Action(Modifier.weight(1f).height(54.dp), tile, c.elevated, description = d, onClick = { vm.digit(d) }) {
                            Label(d, 22, weight = FontWeight.SemiBold)
                        }
                    }
                }
            }
        }
        return
    }
    // The draft is saveable, so it survives configuration changes; it is cleared after each send.
    var text by rememberSaveable { mutableStateOf("") }
    // Empty text is ignored, so Enviar or Done on an empty field sends nothing.
    val send = {
        if (text.isNotEmpty()) {
            vm.type(text)
            text = ""
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Input(text, { text = it }, "Escribe aquí", Modifier.weight(1f), rounded = true, onDone = send)
        TextButton("Enviar", height = 48, onClick = send)
    }
    Gap(12)
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Borrar sends the "delete" key once per tap; it does not touch the local draft text.
        TextButton("Borrar", Modifier.weight(1f), c.elevated, c.text, icon = R.drawable.i_back, outline = c.border) { vm.key("delete") }
        // "KEY_SPACE" is a space on both: Roku Lit_%20, decoder KEY_SPACE.
        TextButton("Espacio", Modifier.weight(1f), c.elevated, c.text, outline = c.border) { vm.key("KEY_SPACE") }
    }
}

/** The Grid layout's device switcher, as a dialog. */
@Composable
fun DevicePickerDialog(state: RemoteState, vm: RemoteViewModel, onClose: () -> Unit, onConnect: () -> Unit) {
    val c = palette
    // The scan action is remembered per view model, so recompositions reuse the same instance.
    val rescan = remember(vm) { DevicePickerScanAction(vm) }
    // The dialog height is capped at 80% of the screen height, for example 640dp on an 800dp
    // screen. The column scrolls past that.
    val limit = (LocalConfiguration.current.screenHeightDp * .8f).dp
    Dialog(onClose) {
        Column(
            Modifier.fillMaxWidth().heightIn(max = limit)
                .background(c.surface, RoundedCornerShape(28.dp))
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
        ) {
            Label("Cambiar dispositivo", 18, weight = FontWeight.Bold)
            // The hint appears only when state.devices is empty.
            if (state.devices.isEmpty()) {
                Gap(10)
                Label("Aún no hay dispositivos. Busca en tu red.", 13.5, color = c.muted)
            }
            DeviceSections(state) { device, isNew -> DevicePickerItemContent(state, onClose, vm, device, isNew) }
            Gap(16)
            ScanButton(state, rescan, false)
            ScanProgress(state)
            Gap(10)
            TextButton("Conectar otro dispositivo", Modifier.fillMaxWidth(), c.elevated, c.text, outline = c.border, onClick = onConnect)
            Gap(6)
            TextButton("Cerrar", Modifier.fillMaxWidth(), Color.Transparent, c.muted, onClick = onClose)
        }
    }
}
