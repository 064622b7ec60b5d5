package com.solrelin.tpcontrol.ui

import androidx.compose.ui.Alignment

/**
 * Private top-level class, visible only inside this file.
 */
private data class Direction(
    val key: String,
    val label: String,
    val alignment: Alignment,
    val angle: Float,
)
