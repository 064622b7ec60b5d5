/*
 * Holds one discovered device's IP, optional MAC, Roku name and ID.
 */
package com.solrelin.tpcontrol.net

data class FoundDevice(val ip: String, val mac: String?, val rokuName: String?, val rokuId: String = "")
