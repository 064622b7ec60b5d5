package com.solrelin.tpcontrol.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.solrelin.tpcontrol.R

/**
 * Settings section for theme, accent and remote-control layout. supportsDynamic decides whether
 * the Material You toggle is shown.
 */
@Composable
private fun Appearance(vm: RemoteViewModel, state: RemoteState, supportsDynamic: Boolean) {
    val p = palette
    SettingHeading("Tema", first = true)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(p.elevated, CircleShape)
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The list order sets the left-to-right order of the three theme segments.
        listOf(
            Triple(Theme.DARK, "Oscuro", R.drawable.i_moon),
            Triple(Theme.LIGHT, "Claro", R.drawable.i_sun),
            Triple(Theme.OLED, "Negro OLED", R.drawable.i_oled),
        ).forEach { (theme, label, icon) ->
            val sel = state.theme == theme
            // This runs once per entry in a fixed list, so each segment keeps its own animation
            // state. The fill fades to the accent when selected and to transparent otherwise.
            val bg by animateColorAsState(
                if (sel) p.accent else Color.Transparent, label = "Tema",
            )
            val fg = if (sel) p.onAccent else p.muted
            Action(
                modifier = Modifier
                    .weight(1f)
                    .height(46.dp)
                    .semantics { selected = sel },
                container = bg,
                onClick = { vm.theme = theme },
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Glyph(icon, 17, tint = fg)
                    // Each segment gets a third of the width, so up to two lines let longer labels
                    // such as "Negro OLED" wrap instead of being cut off.
                    Label(label, 14.5, color = fg, weight = FontWeight.SemiBold, align = TextAlign.Center, maxLines = 2)
                }
            }
        }
    }
    Label(
        "Negro OLED usa negro puro de fondo: en pantallas OLED se apagan los píxeles y se ahorra batería.",
        13, color = p.muted, modifier = Modifier.padding(start = 4.dp, top = 10.dp, end = 4.dp), lineHeight = 20,
    )

    SettingHeading("Personalización")
    Group(12) {
        // Selector de acento.
        FlowRow(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            AccentOptions(state, vm)
        }
        // While dynamic colors are on, this shows "Material You" in place of the accent's name.
        Label(if (state.dynamic) "Material You" else state.accent.label, 14, color = p.muted, weight = FontWeight.SemiBold, modifier = Modifier.padding(start = 6.dp, top = 4.dp))
        Label(
            "El color de acento tiñe botones, interruptores y selecciones en toda la app.",
            13, color = p.muted, modifier = Modifier.padding(start = 6.dp, top = 6.dp, end = 6.dp),
            lineHeight = 20,
        )
        if (supportsDynamic) {
            // remember(vm) keeps the same callback reference across recompositions and creates a
            // new one only when vm changes.
            ToggleRow("Colores de Material You", "Usa la paleta del fondo de pantalla de Android.", state.dynamic, remember(vm) { vm::setDynamic })
        }
    }

    SettingHeading("Diseño del control")
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // This makes rows of two cards. With an odd count, the last row holds one card, and
        // weight(1f) stretches it across the full width.
        RemoteLayout.entries.chunked(2).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { option ->
                    val sel = option == state.layout
                    Action(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .semantics { selected = sel },
                        shape = RoundedCornerShape(24.dp),
                        container = if (sel) p.toned(0.30f) else p.elevated,
                        pressedScale = 0.97f,
                        onClick = { vm.layout = option },
                    ) {
                        Column(
                            modifier = Modifier
                                .align(Alignment.TopStart)
                                .fillMaxWidth()
                                .heightIn(min = 118.dp)
                                .padding(14.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            LayoutThumbnail(option) // miniatura del control
                            Gap(10)
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                Label(option.label, 14.5, weight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                                if (sel) {
                                    Box(Modifier.size(18.dp).background(p.accent, CircleShape), contentAlignment = Alignment.Center) {
                                        Glyph(R.drawable.i_check, 11, tint = p.onAccent)
                                    }
                                }
                            }
                            Label(option.detail, 12, color = p.muted, lineHeight = 16.8, modifier = Modifier.padding(top = 3.dp))
                        }
                    }
                }
            }
        }
    }
    Label(
        "Estás viendo los Ajustes con el diseño Material Expressive 3. Cambiar el diseño aquí solo cambia el control; estos Ajustes conservan su propio estilo.",
        13, color = p.muted, modifier = Modifier.padding(start = 4.dp, top = 16.dp, end = 4.dp), lineHeight = 20,
    )
}
