/*
 * Renders the bottom sheet panel: a small rounded bar, a header row with the sheet's title and a
 * "Listo" button that calls onClose, then a body chosen by sheet. DEVICES shows device sections
 * built with DevicePickerItemContent, a scan button wired to onScan and scan progress. APPS and
 * KEYBOARD both show KeyboardSheetBody.
 */
package com.solrelin.tpcontrol.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Panel de [BottomSheet] con su cabecera (título + botón "Listo") y el contenido
 * según [sheet].
 */
@Composable
internal fun BottomSheetContent(
    limit: Dp,
    c: AppColors,
    sheet: Sheet,
    state: RemoteState,
    onScan: () -> Unit,
    onClose: () -> Unit,
    vm: RemoteViewModel,
) {
    // Clip and border share this shape, so the background and the outline follow the same rounded
    // top corners.
    val sheetShape = RoundedCornerShape(topStart = 26.dp, topEnd = 26.dp)
    // Order matters here: heightIn caps the height at limit before verticalScroll, so taller
    // content scrolls inside it, and padding placed after the scroll moves with the content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = limit)
            .clip(sheetShape)
            .background(c.surface)
            .border(1.dp, c.borderStrong, sheetShape)
            .verticalScroll(rememberScrollState())
            .padding(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            Modifier
                .align(Alignment.CenterHorizontally)
                .size(36.dp, 4.dp)
                .background(c.borderStrong, CircleShape),
        )
        Gap(12)

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // weight(1f) gives the title the leftover width, which pushes the optional channel
            // label and the button to the end.
            Label(sheet.title, size = 16, modifier = Modifier.weight(1f), weight = FontWeight.Bold)
            // The channel label shows only on the APPS sheet and only when digits is not empty;
            // for example, digits "12" gives "Canal 12".
            if (sheet == Sheet.APPS && state.digits.isNotEmpty()) {
                Label("Canal ${state.digits}", size = 13, color = c.muted, weight = FontWeight.Bold)
            }
            TextButton("Listo", bg = c.elevated, fg = c.text, height = 36, size = 12.5, outline = c.border, onClick = onClose)
        }
        Gap(14)

        when (sheet) {
            Sheet.DEVICES -> {
                DeviceSections(state) { device, isNew -> DevicePickerItemContent(state, onClose, vm, device, isNew) }
                Gap(16)
                ScanButton(state, onScan, false)
                ScanProgress(state)
            }
            // APPS and KEYBOARD share one body, which is passed sheet, with
            // LocalRemotePressFeedback set to true inside it.
            Sheet.APPS, Sheet.KEYBOARD -> CompositionLocalProvider(LocalRemotePressFeedback provides true) {
                KeyboardSheetBody(sheet, vm, state)
            }
        }
    }
}
