package com.solrelin.tpcontrol.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

// Thumbnail that previews a remote layout: a grid, a material or a plain
// variant drawn inside a rounded box, using the palette colours.
@Composable
private fun LayoutThumbnail(layout: RemoteLayout) {
    val p = palette
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(p.text.copy(alpha = 0.07f)),
        contentAlignment = Alignment.TopStart,
    ) {
        // Any RemoteLayout other than GRID and MATERIAL falls to the plain variant under else, so
        // a new enum value needs no new branch.
        when (layout) {
            RemoteLayout.GRID -> {
                // align(Center) overrides the Box's TopStart contentAlignment for this column.
                Column(
                    Modifier.align(Alignment.Center),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Three rows of 9dp cells with 2dp gaps make 3*9 + 2*2 = 31dp, which fits the
                    // 40dp box height.
                    repeat(3) { row ->
                        Row(horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.Top) {
                            repeat(3) { col ->
                                val mid = row == 1 && col == 1
                                Box(
                                    Modifier.size(9.dp).background(
                                        if (mid) p.accent else p.text.copy(alpha = 0.27f),
                                        if (mid) CircleShape else RoundedCornerShape(2.dp),
                                    ),
                                )
                            }
                        }
                    }
                }
            }
            RemoteLayout.MATERIAL -> {
                // This box spans 4..30dp from the top. The 10dp circle below spans 12..22dp, so
                // both are centred at 17dp.
                Box(
                    Modifier.align(Alignment.TopCenter).padding(top = 4.dp).size(34.dp, 26.dp)
                        .background(p.accent.copy(alpha = 0.65f), RoundedCornerShape(13.dp)),
                )
                Box(
                    Modifier.align(Alignment.TopCenter).padding(top = 12.dp).size(10.dp)
                        .background(p.onAccent, CircleShape),
                )
                Box(
                    Modifier.align(Alignment.BottomCenter).padding(bottom = 4.dp).size(44.dp, 6.dp)
                        .background(p.accent.copy(alpha = 0.45f), CircleShape),
                )
            }
            else -> {
                val bar = p.text.copy(alpha = 0.34f)
                Box(Modifier.align(Alignment.TopCenter).padding(top = 5.dp).size(30.dp).background(bar, RoundedCornerShape(9.dp)))
                Box(Modifier.align(Alignment.TopStart).padding(start = 12.dp, top = 7.dp).size(9.dp, 26.dp).background(bar, CircleShape))
                Box(Modifier.align(Alignment.TopEnd).padding(top = 7.dp, end = 12.dp).size(9.dp, 26.dp).background(bar, CircleShape))
                // BottomCenter gets equal padding on both sides, so the middle dot stays centred.
                // The outer dots sit 20dp in from each edge.
                listOf(Alignment.BottomStart, Alignment.BottomCenter, Alignment.BottomEnd).forEach { a ->
                    Box(Modifier.align(a).padding(horizontal = 20.dp, vertical = 4.dp).size(6.dp).background(bar, CircleShape))
                }
            }
        }
    }
}
