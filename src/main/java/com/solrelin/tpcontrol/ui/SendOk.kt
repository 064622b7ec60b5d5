/*
 * Sends the ok key to the device and returns send's result.
 */
package com.solrelin.tpcontrol.ui

fun RemoteViewModel.sendOk(device: Device): Boolean = send(device, "ok")
