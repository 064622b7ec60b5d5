/*
 * Turns a Roku power result into a user notice, but only for the device that is still current.
 */
package com.solrelin.tpcontrol.ui

import com.solrelin.tpcontrol.net.RokuClient.PowerResult

fun RemoteViewModel.showPowerResult(result: PowerResult, device: Device) {
  val message =
    when (result) {
      PowerResult.TurnedOn -> "TV encendida"
      PowerResult.TurnedOff -> "TV apagada"
      PowerResult.Unreachable ->
        "No se pudo contactar la TV. Activa «Inicio rápido de TV» en Ajustes > Sistema > Energía."
    }
  // The notice is skipped when no device is current or the current one doesn't match.
  if (state.value.current?.matches(device) == true) {
    notice(message)
  }
}
