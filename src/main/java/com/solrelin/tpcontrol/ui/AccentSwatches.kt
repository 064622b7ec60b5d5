/*
 * Draws one 44dp tappable swatch per entry of Accent.swatches in the flow row, filled with that
 * accent's colour. Tapping a swatch calls model.setAccent, and the selected swatch gets a check
 * glyph plus a selected semantics flag for accessibility.
 */
package com.solrelin.tpcontrol.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.solrelin.tpcontrol.R

// A swatch shows as chosen only while the dynamic palette is off.
@Composable
internal fun FlowRowScope.AccentSwatches(state: RemoteState, model: RemoteViewModel) {
    // Swatches appear in the same order as Accent.swatches.
    Accent.swatches.forEach { accent ->
        val selected = accent == state.accent && !state.dynamic
        Action(
            modifier = Modifier
                .size(44.dp)
                .semantics { this.selected = selected },
            bg = Color(accent.value),
            description = accent.label,
            pressedScale = 0.88f,
            onClick = { model.setAccent(accent) },
        ) {
            if (selected) {
                // The check mark is dark green on GREEN and white on every other accent.
                Glyph(
                    R.drawable.i_check, 19,
                    if (accent == Accent.GREEN) Color(0xFF0E2E1C) else Color.White,
                )
            }
        }
    }
}
