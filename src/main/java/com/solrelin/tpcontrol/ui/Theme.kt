/*
 * Resolves a stored theme key to a Theme and builds an AppColors palette from a theme, an accent
 * and an optional dynamic ColorScheme. Each role picks one of three constants: LIGHT, OLED, or the
 * dark value that every other theme gets. A non-null dynamic scheme takes over the accent roles
 * and, except under OLED, the surface, border and text roles. referenceStyle can then be applied
 * to any palette to replace its surfaces with one fixed set.
 */
package com.solrelin.tpcontrol.ui

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color

/** The three app themes; unknown keys fall back to [DARK]. */
enum class Theme(val key: String) {
    DARK("dark"), LIGHT("light"), OLED("oled");

    companion object {
        /**
         * The match is exact and case-sensitive, so "Light" or any unknown key resolves to DARK
         * rather than failing.
         */
        fun fromKey(key: String): Theme = entries.firstOrNull { it.key == key } ?: DARK
    }
}

/**
 * These two colours sit outside AppColors and stay the same under every theme and accent.
 */
val ConnectedGreen = Color(0xFF30D158)
val ErrorRed = Color(0xFFFF453A)

/** Build the palette for a theme + accent. */
fun appColors(theme: Theme, accent: Accent, dynamic: ColorScheme?): AppColors {
    // DARK is never tested by name; it is whatever is neither LIGHT nor OLED, which is why every
    // three-way choice below ends with the dark value.
    val light = theme == Theme.LIGHT
    val oled = theme == Theme.OLED
    val outline = Color(if (light) 0xFF000000 else if (oled) 0xFFFFFFFF else 0xFF94B2FF)
    val text = Color(if (light) 0xFF1C1C1E else if (oled) 0xFFF4F1F7 else 0xFFF5F5F7)
    // Precedence is dynamic scheme, then MONO, then the accent's own value. MONO reuses the light
    // text colour on LIGHT and the dark-theme text colour on both DARK and OLED.
    val primary = if (dynamic != null) dynamic.primary
    else if (accent == Accent.MONO) Color(if (light) 0xFF1C1C1E else 0xFFF5F5F7)
    else Color(accent.value)
    // Under LIGHT with MONO the primary is the dark text colour, so white replaces
    // accent.foreground to keep the label readable.
    val onPrimary = if (dynamic != null) dynamic.onPrimary
    else Color(if (light && accent == Accent.MONO) 0xFFFFFFFF else accent.foreground)
    val danger = Color(if (light) 0xFFA34A33 else 0xFFD4694F)
    // For MONO without a dynamic scheme, accentSoft is a faint outline tint (alpha 0.07 light,
    // 0.12 otherwise) instead of the primary at 0.15.
    val base = AppColors(
        bg = Color(if (light) 0xFFF2F2F7 else if (oled) 0xFF000000 else 0xFF0D1219),
        surface = Color(if (light) 0xFFFFFFFF else if (oled) 0xFF0D0D10 else 0xFF131A24),
        elevated = Color(if (light) 0xFFE5E5EA else if (oled) 0xFF17171B else 0xFF1A2331),
        active = Color(if (light) 0xFFD1D1D6 else if (oled) 0xFF232328 else 0xFF263242),
        border = outline.copy(alpha = if (light) 0.07f else if (oled) 0.08f else 0.1f),
        borderStrong = outline.copy(alpha = if (light) 0.14f else if (oled) 0.15f else 0.18f),
        text = text,
        muted = Color(if (light) 0xFF6E6E73 else if (oled) 0xFF9D95AB else 0xFF8B98AB),
        accent = primary,
        onAccent = onPrimary,
        accentSoft = if (accent == Accent.MONO && dynamic == null)
            outline.copy(alpha = if (light) 0.07f else 0.12f)
        else primary.copy(alpha = 0.15f),
        lavender = if (dynamic != null) dynamic.primary else Color(if (light) 0xFF8D9BD8 else 0xFFAAB4EA),
        onLavender = if (dynamic != null) dynamic.onPrimary else Color(if (light) 0xFFFFFFFF else 0xFF1D2040),
        danger = danger,
        dangerBg = danger.copy(alpha = if (light) 0.12f else if (oled) 0.18f else 0.16f),
        switchTrack = Color(if (light) 0xFFCDBFE0 else if (oled) 0xFF2E2E33 else 0xFF2C3A4D),
    )
    // In dynamic mode the system scheme supplies the surface, border and text roles.
    // OLED keeps its own surfaces regardless.
    return if (dynamic == null || oled) base else base.copy(
        bg = dynamic.background,
        surface = dynamic.surfaceContainer,
        elevated = dynamic.surfaceContainerHigh,
        active = dynamic.surfaceVariant,
        border = dynamic.outline.copy(alpha = 0.20f),
        borderStrong = dynamic.outline.copy(alpha = 0.35f),
        text = dynamic.onSurface,
        muted = dynamic.onSurfaceVariant,
        switchTrack = dynamic.surfaceVariant,
    )
}

/** Linear blend of two colours. */
internal fun mix(base: Color, tint: Color, ratio: Float): Color = Color(
    red = base.red + (tint.red - base.red) * ratio,
    green = base.green + (tint.green - base.green) * ratio,
    blue = base.blue + (tint.blue - base.blue) * ratio,
)

/**
 * Fixed blue-tinted dark surfaces and text. With [defaultAccent] the accent roles use the
 * palette's own blue; otherwise they keep this palette's accent.
 */
fun AppColors.referenceStyle(defaultAccent: Boolean): AppColors {
    val blue = Color(0xFFA8C6F5)
    // Theme is ignored here. lavender, danger, dangerBg and switchTrack carry over from the
    // receiver unchanged.
    return copy(
        bg = Color(0xFF10131A),
        surface = Color(0xFF181F2E),
        elevated = Color(0xFF263143),
        active = Color(0xFF34425A),
        border = Color(0xFF232C3C),
        borderStrong = Color(0xFF435268),
        text = Color(0xFFEFF2F7),
        muted = Color(0xFFA7B0C1),
        accent = if (defaultAccent) blue else accent,
        onAccent = if (defaultAccent) Color(0xFF101C30) else onAccent,
        accentSoft = if (defaultAccent) blue.copy(alpha = 0.16f) else accentSoft,
    )
}
