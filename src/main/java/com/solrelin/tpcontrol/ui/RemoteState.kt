/*
 * Immutable screen state for the remote: settings, device lists, connection and scan progress,
 * with the availability list private so that callers change it only through copies made by the
 * withAvailability methods.
 */
package com.solrelin.tpcontrol.ui

import com.solrelin.tpcontrol.data.AppChannels

data class RemoteState(
    val ready: Boolean = false,
    val theme: Theme = Theme.DARK,
    val accent: Accent = Accent.MONO,
    val layout: RemoteLayout = RemoteLayout.DEFAULT,
    val dynamic: Boolean = false,
    val vibration: Boolean = true,
    val wakeLock: Boolean = false,
    val autoRemote: Boolean = true,
    val welcomed: Boolean = false,
    val channels: AppChannels = AppChannels(),
    val savedDevices: List<Device> = emptyList(),
    val foundDevices: List<Device> = emptyList(),
    private val availableDevices: List<Device> = emptyList(),
    val current: Device? = null,
    val connecting: Boolean = false,
    val scanProgress: Float? = null,
    val scanStatus: String = "",
    val notice: String? = null,
    val connectionCount: Int = 0,
    val restored: Boolean = false,
    val digits: String = "",
) {
    /**
     * Saved devices come first, then found ones; an entry in both lists appears twice.
     */
    val devices: List<Device> get() = savedDevices + foundDevices

    /**
     * A device counts as available only if a stored entry has the same ip and also matches it.
     */
    fun isAvailable(device: Device): Boolean =
        availableDevices.any { it.ip == device.ip && device.matches(it) }

    fun withAvailability(devices: List<Device>): RemoteState =
        copy(availableDevices = devices)

    fun withAvailability(device: Device, available: Boolean): RemoteState {
        // 先移除该设备的旧条目，可用时再追加
        val next = availableDevices
            .filterNot {
                // Marking available drops wider duplicates, such as any entry of the same kind at
                // that ip, so only one entry remains.
                if (available) {
                    it.matches(device) || (it.kind == device.kind && it.ip == device.ip)
                } else {
                    // Marking unavailable removes only entries at the same ip that also match.
                    it.ip == device.ip && it.matches(device)
                }
            }
            .plus(if (available) listOf(device) else emptyList())
        return withAvailability(next)
    }
}
