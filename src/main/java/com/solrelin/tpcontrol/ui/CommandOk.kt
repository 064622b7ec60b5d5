/*
 * Calls the supplied send function for the device and returns its result unchanged.
 */
package com.solrelin.tpcontrol.ui

suspend fun commandOk(send: suspend (Device) -> Boolean, device: Device): Boolean =
  send(device)
