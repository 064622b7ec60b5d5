/*
 * Probes the device's own address and kind on the given network with timeout 650, returning
 * probe's result.
 */
package com.solrelin.tpcontrol.ui

import com.solrelin.tpcontrol.net.Scanner

internal fun RemoteViewModel.probeReachable(device: Device, network: Scanner.LocalNetwork): Device? =
  probe(device.ip, device.kind, device, timeout = 650, network = network.network)
