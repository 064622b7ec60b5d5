package com.solrelin.tpcontrol.net

/**
 * Logical key → Roku ECP key name.
 */
val ROKU_KEY_MAP = mapOf(
    "up" to "Up",
    "down" to "Down",
    "left" to "Left",
    "right" to "Right",
    "ok" to "Select",
    "back" to "Back",
    "KEY_MENU" to "Home",
    "volume_up" to "VolumeUp",
    "volume_down" to "VolumeDown",
    "mute" to "VolumeMute",
    "channel_up" to "ChannelUp",
    "channel_down" to "ChannelDown",
    "play_pause" to "Play",
    "info" to "Info",
    "replay" to "InstantReplay",
    "prev" to "Rev",
    "next" to "Fwd",
    "KEY_GUIDE" to "Search",
    "delete" to "Backspace",
    "KEY_SPACE" to "Lit_%20",
)

/** Map the app's logical key -> TotalPlay key name. */
fun totalplayKeyFor(logicalKey: String): String = when (logicalKey) {
    "ñ" -> "nieme"
    "delete" -> "backspace"
    " " -> "KEY_SPACE"
    else -> logicalKey
}
