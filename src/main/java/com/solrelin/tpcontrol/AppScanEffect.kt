/*
 * Starts automatic scanning on the view model only when allowed.
 */
package com.solrelin.tpcontrol

fun appScanEffect(
    activity: MainActivity,
    canScanAutomatically: Boolean,
) {
    if (canScanAutomatically) activity.vm.scanAutomatically()
}
