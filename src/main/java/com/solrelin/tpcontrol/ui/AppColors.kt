package com.solrelin.tpcontrol.ui

import androidx.compose.ui.graphics.Color

/**
 * Paleta de colores de la UI.
 */
data class AppColors(
    val bg: Color,
    val surface: Color,
    val elevated: Color,
    val active: Color,
    val border: Color,
    val borderStrong: Color,
    val text: Color,
    val muted: Color,
    val accent: Color,
    val onAccent: Color,
    val accentSoft: Color,
    val lavender: Color,
    val onLavender: Color,
    val danger: Color,
    val dangerBg: Color,
    val switchTrack: Color,
) {
    /**
     * Superficie con una pizca del acento (el "tintado").
     */
    fun toned(amount: Float): Color =
        mix(surface, accent, amount)

    /** Texto con un toque del acento, para resaltar contenido. */
    val tonedText: Color
        get() = mix(text, accent, 0.55f)
}
