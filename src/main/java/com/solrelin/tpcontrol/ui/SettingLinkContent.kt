/*
 * Lays out one settings entry as a row: a tinted circular badge with the icon, a text column and a
 * trailing arrow. The text and icon come from the SettingLink, and the colors come from the passed
 * AppColors.
 */
package com.solrelin.tpcontrol.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.solrelin.tpcontrol.R

// Content of one settings menu entry: icon badge, title with subtitle, and a trailing arrow.
@Composable
internal fun BoxScope.SettingLinkContent(
    colors: AppColors,
    link: SettingLink,
) {
    // The minimum height applies outside the padding, so a row is at least 46 + 2 × 17 = 80 dp
    // tall because of the badge, above the 74 dp floor.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 74.dp)
            .padding(horizontal = 18.dp, vertical = 17.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(15.dp),
    ) {
        // A 46 dp circle filled with the 0.26 toned color sits behind the icon.
        Box(
            modifier = Modifier.size(46.dp).background(colors.toned(0.26f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Glyph(link.icon, 22, colors.tonedText)
        }
        // weight(1f) from the Row scope gives the text all the width left after the badge, the
        // arrow and the two 15 dp gaps, which pushes the arrow to the end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The title is read from the linked Screen, so entries that point to the same screen
            // show the same title.
            Label(link.screen.title, 16.5, weight = FontWeight.SemiBold)
            Label(link.subtitle, 13, modifier = Modifier.padding(top = 2.dp), color = colors.muted)
        }
        // The i_arrow_l drawable is drawn in the muted color with an angle of 180.
        Glyph(R.drawable.i_arrow_l, 19, colors.muted, angle = 180f)
    }
}
