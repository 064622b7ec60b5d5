package com.solrelin.tpcontrol.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Contenido de cada dispositivo en el selector ([DevicePickerDialog]).
 * Al pulsar la tarjeta se cierra el selector si el dispositivo ya es el actual;
 * si no, se elige ese dispositivo.
 */
@Composable
internal fun DevicePickerItemContent(
    state: RemoteState,
    close: () -> Unit,
    vm: RemoteViewModel,
    device: Device,
    isNewDetection: Boolean,
) {
    // Keying on state rebuilds the lambda so it compares against the current device. Tapping the
    // current device closes the picker instead of choosing it again.
    val onChoose = remember(device, state, close, vm) {
        { if (device.matches(state.current)) close() else vm.choose(device) }
    }
    ConnectionDeviceCard(
        device = device,
        isNewDetection = isNewDetection,
        state = state,
        onClick = onChoose,
    )
}
