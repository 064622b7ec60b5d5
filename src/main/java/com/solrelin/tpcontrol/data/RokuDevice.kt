/*
 * Pairs a device's ip with its name, and id defaults to empty.
 */
package com.solrelin.tpcontrol.data

data class RokuDevice(val ip: String, val name: String, val id: String = "")
