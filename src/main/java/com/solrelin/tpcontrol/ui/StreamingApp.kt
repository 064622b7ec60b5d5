package com.solrelin.tpcontrol.ui

import androidx.annotation.DrawableRes
import com.solrelin.tpcontrol.R
import com.solrelin.tpcontrol.data.AppChannels
import com.solrelin.tpcontrol.net.RokuApps

/** The four streaming apps. */
enum class StreamingApp(
    val label: String,
    val shortLabel: String,
    /** Roku app id. */
    val rokuId: String,
    /** Default logo. */
    @DrawableRes val logo: Int,
    /** Logo for dark surfaces (defaults to [logo]). */
    @DrawableRes val logoOnDark: Int = logo,
) {
    NETFLIX("Netflix", "Netflix", RokuApps.NETFLIX, R.drawable.logo_netflix),
    PRIME("Prime Video", "Prime", RokuApps.PRIME, R.drawable.logo_prime),
    /**
     * Only Apple TV+ and YouTube set logoOnDark; Netflix and Prime show [logo] on dark surfaces
     * too.
     */
    APPLE("Apple TV+", "Apple TV+", RokuApps.APPLETV, R.drawable.logo_apple, logoOnDark = R.drawable.logo_apple_dark),
    YOUTUBE("YouTube", "YouTube", RokuApps.YOUTUBE, R.drawable.logo_youtube, logoOnDark = R.drawable.logo_youtube_dark);

    /**
     * Both whens cover every entry with no else branch, so a new entry will not compile until it
     * is mapped to an AppChannels field here and in withChannel.
     */
    fun channel(values: AppChannels): String = when (this) {
        NETFLIX -> values.netflix
        PRIME -> values.prime
        APPLE -> values.appletv
        YOUTUBE -> values.youtube
    }

    /** The channel used when none is stored: the AppChannels default. */
    val defaultChannel: String get() = channel(AppChannels())

    /** Copy [values] with this app's channel entry set. */
    fun withChannel(values: AppChannels, channel: String): AppChannels = when (this) {
        NETFLIX -> values.copy(netflix = channel)
        PRIME -> values.copy(prime = channel)
        APPLE -> values.copy(appletv = channel)
        YOUTUBE -> values.copy(youtube = channel)
    }
}
