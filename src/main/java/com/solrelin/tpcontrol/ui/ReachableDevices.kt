/*
 * Probes every saved device at the same time on the model's availability dispatcher and returns
 * the ones that answered on the given network.
 */
package com.solrelin.tpcontrol.ui

import com.solrelin.tpcontrol.net.Scanner
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun reachableDevices(
    state: RemoteState,
    model: RemoteViewModel,
    network: Scanner.LocalNetwork,
): List<Device> = coroutineScope {
    // awaitAll keeps list order, and a null probe result drops that device; a probe that throws
    // cancels the others and the exception propagates.
    state.devices.map { device ->
        async(model.availabilityDispatcher) { model.probeReachable(device, network)?.let { device } }
    }.awaitAll().filterNotNull()
}
