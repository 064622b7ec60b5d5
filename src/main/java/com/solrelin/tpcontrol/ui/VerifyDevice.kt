/*
 * Probes the address once, and when that gives null while restoring a saved device, waits 600 and
 * probes again.
 */
package com.solrelin.tpcontrol.ui

import com.solrelin.tpcontrol.net.Scanner

import kotlinx.coroutines.delay

internal suspend fun RemoteViewModel.verifyDevice(
  ip: String,
  kind: DeviceKind?,
  expected: Device?,
  network: Scanner.LocalNetwork?,
  restoring: Boolean,
): Device? =
  probe(ip, kind, expected, network = network?.network)
    ?: if (restoring) {
      // A second probe happens only when restoring.
      delay(600)
      probe(ip, kind, expected, network = network?.network)
    } else {
      null
    }
