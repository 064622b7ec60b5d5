/*
 * Adapts RemoteViewModel.rename to a (Device, String) function, passing both arguments unchanged.
 */
package com.solrelin.tpcontrol.ui

internal class DeviceRenameAction(
    private val receiver: RemoteViewModel,
) : (Device, String) -> Unit {
    override fun invoke(device: Device, newName: String) = receiver.rename(device, newName)
}
