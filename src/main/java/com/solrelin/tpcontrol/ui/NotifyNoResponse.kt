/*
 * Shows a notice saying the decoder did not respond.
 */
package com.solrelin.tpcontrol.ui

fun RemoteViewModel.notifyNoResponse() {
  notice("No respondió el decodificador")
}
