package com.solrelin.tpcontrol.ui

/** Acción de re-escanear del selector ([DevicePickerDialog]): delega en [RemoteViewModel.scan]. */
internal class DevicePickerScanAction(
    private val receiver: RemoteViewModel,
) : () -> Unit {
    /**
     * Each call starts a new scan.
     */
    override fun invoke() = receiver.scan()
}
