/*
 * Copies a non-null notice into the animated holder, waits 2450 ms, then clears the notice through
 * the view model. The animated copy keeps its text.
 */
package com.solrelin.tpcontrol

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solrelin.tpcontrol.ui.RemoteState
import kotlinx.coroutines.delay

suspend fun appNoticeEffect(
    activity: MainActivity,
    state: State<RemoteState>,
    animatedNotice: MutableState<String?>,
) {
    val notice = MainActivity.appState(state).notice
    if (notice != null) {
        MainActivity.setAppAnimatedNotice(animatedNotice, notice)
        delay(2450L)
        activity.vm.notice(null)
    }
}
