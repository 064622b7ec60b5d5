/*
 * Describes a decoder by IP and MAC address; alias defaults to empty.
 */
package com.solrelin.tpcontrol.data

data class DecoderDevice(
    val ip: String,
    val mac: String,
    val alias: String = "",
)
