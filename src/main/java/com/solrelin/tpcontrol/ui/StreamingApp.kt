package com.solrelin.tpcontrol.ui

import androidx.annotation.DrawableRes
import com.solrelin.tpcontrol.R
import com.solrelin.tpcontrol.data.AppChannels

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
    NETFLIX("Netflix", "Netflix", "12", R.drawable.logo_netflix),
    PRIME("Prime Video", "Prime", "13", R.drawable.logo_prime),
    /**
     * Only Apple TV+ and YouTube set logoOnDark; Netflix and Prime show [logo] on dark surfaces
     * too.
     */
    APPLE("Apple TV+", "Apple TV+", "551285", R.drawable.logo_apple, logoOnDark = R.drawable.logo_apple_dark),
    YOUTUBE("YouTube", "YouTube", "837", R.drawable.logo_youtube, logoOnDark = R.drawable.logo_youtube_dark);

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

    /** Copy [values] with this app's channel entry set. */
    fun withChannel(values: AppChannels, channel: String): AppChannels = when (this) {
        NETFLIX -> values.copy(netflix = channel)
        PRIME -> values.copy(prime = channel)
        APPLE -> values.copy(appletv = channel)
        YOUTUBE -> values.copy(youtube = channel)
    }
}
