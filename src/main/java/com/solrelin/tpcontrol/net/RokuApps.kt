package com.solrelin.tpcontrol.net

/** IDs de canales en Roku. */
object RokuApps {
    /**
     * Roku channel IDs, kept as strings; names match AppChannelsMap keys.
     */
    const val NETFLIX = "12"
    const val PRIME = "13"
    const val APPLETV = "551285"
    const val YOUTUBE = "837"
}
