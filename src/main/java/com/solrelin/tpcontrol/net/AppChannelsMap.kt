package com.solrelin.tpcontrol.net

/** Nombres cortos de las apps de streaming. */
object AppChannelsMap {
    /**
     * Short app keys; RokuApps holds matching channel IDs under the same names.
     */
    const val NETFLIX  = "netflix"
    const val YOUTUBE  = "youtube"
    const val PRIME    = "prime"
    const val APPLETV  = "appletv"

}
