package com.solrelin.tpcontrol.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.solrelin.tpcontrol.R

// Collapsible card: tapping the header row toggles the detail text below it.
@Composable private fun Expandable(title: String, detail: String) {
    val c = palette
    // rememberSaveable keeps the open flag across activity recreation such as rotation, so an
    // expanded card stays expanded; plain remember would reset it to closed.
    var open by rememberSaveable { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().background(c.surface, RoundedCornerShape(26.dp))) {
        Action(Modifier.fillMaxWidth(), RoundedCornerShape(23.dp), onClick = { open = !open }) {
            Row(Modifier.fillMaxWidth().heightIn(min = 64.dp).padding(horizontal = 18.dp), verticalAlignment = Alignment.CenterVertically) {
                Label(title, 15, Modifier.weight(1f), weight = FontWeight.SemiBold)
                // The chevron turns 180 degrees while open and returns to 0 when closed.
                Glyph(R.drawable.i_chev_d, 17, c.muted, degrees = if (open) 180f else 0f)
            }
        }
        // The detail is composed only while open, and its appearance and removal are animated.
        AnimatedVisibility(open) { Label(detail, 13.5, Modifier.padding(start = 17.dp, end = 17.dp, bottom = 16.dp), c.muted, lineHeight = 21) }
    }
}
