/*
 * Roku devices launch the app directly by its id; any other device gets the channel's digits as
 * keys, then ok, so "12" sends 1, 2, ok.
 */
package com.solrelin.tpcontrol.ui

import com.solrelin.tpcontrol.net.RokuClient

suspend fun RemoteViewModel.launchAppOnDevice(
  app: StreamingApp,
  channel: String,
  device: Device,
): Boolean =
  if (device.kind == DeviceKind.ROKU) {
    RokuClient.launch(device.ip, app.rokuId)
  } else {
    (channel.map { digit -> digit.toString() } + "ok")
      .let { keys -> sendSequence(device, keys, 190) }
  }
