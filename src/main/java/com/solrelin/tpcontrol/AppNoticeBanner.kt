/*
 * Shows a short notice as a pill-shaped label. Each time the banner recomposes it reads the
 * current text from a shared mutable state and styles it with the colors it was built with.
 */
package com.solrelin.tpcontrol

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.solrelin.tpcontrol.ui.AppColors
import com.solrelin.tpcontrol.ui.Label

internal class AppNoticeBanner(
    private val visibleColors: AppColors,
    private val animatedNotice: MutableState<String?>,
) {
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // Reading value here makes the banner recompose whenever the notice text changes. A null
        // notice falls back to empty text through orEmpty.
        val noticeText = animatedNotice.value
        Label(
            noticeText.orEmpty(),
            13,
            Modifier
                .background(visibleColors.elevated, CircleShape)
                .border(1.dp, visibleColors.borderStrong, CircleShape)
                .padding(horizontal = 18.dp, vertical = 10.dp),
            weight = FontWeight.SemiBold,
            lines = 3,
        )
    }
}
