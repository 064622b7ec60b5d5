/*
 * While devices are being viewed, refreshes availability every six seconds. The loop is cancelled
 * when the activity drops below started and restarts when it starts again.
 */
package com.solrelin.tpcontrol

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun appViewingDevicesEffect(
    activity: MainActivity,
    viewingDevices: Boolean,
) {
    if (viewingDevices) {
        activity.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            while (isActive) {
                activity.vm.refreshAvailability()
                delay(6_000)
            }
        }
    }
}
