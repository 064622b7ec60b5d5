/*
 * Builds the visual shown for an onboarding step, returned as a composable lambda to run inside a
 * Box scope. The step number picks the drawing: step 0 shows two labelled icon cards, step 2 shows
 * a round button with an inner "OK" disc, and every other step (step 1 included) falls back to the
 * page's own icon in the accent colour.
 */
package com.solrelin.tpcontrol.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.solrelin.tpcontrol.R

// Content of the tutorial visual for the given onboarding step.
fun TutorialVisualContent(
    step: Int,
    colors: AppColors,
    content: GuidePage,
): @Composable BoxScope.() -> Unit = {
    when (step) {
        // Top alignment keeps the two cards lined up at their tops even if their heights differ.
        0 -> Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each pair gives a card's label and drawable, and list order sets the left-to-right
            // order.
            listOf("Totalplay" to R.drawable.i_deco, "Roku" to R.drawable.i_tv).forEach { (label, icon) ->
                Column(
                    modifier = Modifier
                        .background(colors.elevated, RoundedCornerShape(16.dp))
                        .padding(horizontal = 12.dp, vertical = 14.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(7.dp),
                ) {
                    Glyph(icon, 26, colors.text)
                    Label(label, 11, weight = FontWeight.SemiBold)
                }
            }
        }

        // Background comes before border in the chain, so the border is drawn over the circular
        // fill.
        2 -> Box(
            modifier = Modifier.size(118.dp)
                .background(colors.elevated, CircleShape)
                .border(1.dp, colors.borderStrong, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The outer box's center alignment places this 44 dp disc in the middle of the 118 dp
            // circle.
            Box(
                modifier = Modifier.size(44.dp).background(colors.accent, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Label("OK", 12, color = colors.onAccent, weight = FontWeight.ExtraBold)
            }
        }

        else -> Glyph(content.icon, 64, colors.accent)
    }
}
