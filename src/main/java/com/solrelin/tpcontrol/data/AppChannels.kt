/*
 * Holds default channel numbers, as strings, for four streaming apps.
 */
package com.solrelin.tpcontrol.data

data class AppChannels(
    val netflix: String = "125",
    val prime: String = "126",
    val appletv: String = "476",
    val youtube: String = "225",
)
