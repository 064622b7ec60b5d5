/*
 * Handles each new connection once. When connectionCount is higher than the seen counter, it saves
 * that count. It then opens the remote screen as root if autoRemote or restored is set, and
 * otherwise clears the sheet.
 */
package com.solrelin.tpcontrol

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solrelin.tpcontrol.ui.RemoteState
import com.solrelin.tpcontrol.ui.Screen
import com.solrelin.tpcontrol.ui.Sheet
import java.util.ArrayList

fun appConnectionEffect(
    state: State<RemoteState>,
    seenConnection: MutableIntState,
    stack: MutableState<ArrayList<Screen>>,
    sheet: MutableState<Sheet?>,
) {
    if (
        MainActivity
            .appState(state)
            .connectionCount > MainActivity.appSeenConnection(seenConnection)
    ) {
        // The count is saved before acting, so another run with the same count does nothing. For
        // example, a count of 3 against a seen value of 2 acts once, and after that 3 equals 3.
        MainActivity.setAppSeenConnection(
            seenConnection,
            MainActivity.appState(state).connectionCount,
        )
        if (
            MainActivity.appState(state).autoRemote ||
            MainActivity.appState(state).restored
        ) {
            MainActivity.openRoot(stack, sheet, Screen.REMOTE)
        } else {
            MainActivity.setSheet(sheet, null)
        }
    }
}
