package com.solrelin.tpcontrol.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Fila con titulo, subtitulo e interruptor animado; un toque invierte el estado.
@Composable
fun ToggleRow(title: String, subtitle: String, enabled: Boolean, onChange: (Boolean) -> Unit) {
    val c = palette
    val track by animateColorAsState(if (enabled) c.accent else c.switchTrack, label = "Interruptor")
    // Knob x offset; with the 52dp track, the on position puts the 24dp knob at 24..48dp, leaving
    // a 4dp margin at the right edge, and the off position puts the 16dp knob at 5..21dp.
    val dot by animateDpAsState(if (enabled) 24.dp else 5.dp, label = "Indicador")
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 66.dp)
            .padding(horizontal = 12.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The weight lets the text take all spare width, which keeps the switch pinned to the end.
        Column(Modifier.weight(1f)) {
            Label(title, fontSize = 15.5, fontWeight = FontWeight.Medium)
            Label(
                subtitle,
                modifier = Modifier.padding(top = 2.dp),
                color = c.muted,
                fontSize = 13,
                lineHeight = 18.2,
            )
        }
        Action(
            modifier = Modifier
                .size(52.dp, 32.dp)
                .semantics {
                    role = Role.Switch
                    // Role.Switch plus this state lets accessibility services report the row as an
                    // on/off switch.
                    toggleableState = ToggleableState(enabled)
                },
            fillColor = track,
            label = title,
            onClick = { onChange(!enabled) },
        ) {
            Box(
                Modifier
                    .align(Alignment.CenterStart)
                    .offset(x = dot)
                    .size(if (enabled) 24.dp else 16.dp)
                    .background(if (enabled) c.onAccent else c.muted, CircleShape)
            )
        }
    }
}
