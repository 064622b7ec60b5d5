/*
 * Wraps RemoteViewModel.setAutoRemote as a (Boolean) -> Unit callback, passing each value through
 * unchanged.
 */
package com.solrelin.tpcontrol.ui

class SetAutoRemote(private val receiver: RemoteViewModel) : (Boolean) -> Unit {
    override operator fun invoke(value: Boolean): Unit = receiver.setAutoRemote(value)
}
