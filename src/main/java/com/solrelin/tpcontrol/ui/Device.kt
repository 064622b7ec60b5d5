/*
 * Describes a found device and decides whether two records refer to the same one.
 */
package com.solrelin.tpcontrol.ui

data class Device(
    val kind: DeviceKind,
    val ip: String,
    val name: String,
    val mac: String = "",
    val rokuId: String = "",
) {
  /**
   * Roku devices are keyed by rokuId and others by mac, and either may be empty.
   */
  val identity: String
    get() = if (kind == DeviceKind.ROKU) rokuId else mac

  fun matches(other: Device?): Boolean =
      other != null &&
          kind == other.kind &&
          if (identity.isNotEmpty() && other.identity.isNotEmpty()) {
            identity.equals(other.identity, ignoreCase = true)
          } else {
            // Used when either side lacks an identity.
            ip == other.ip
          }
}
