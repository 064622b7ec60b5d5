/*
 * Falls back to the connect screen as root. This happens when the state is ready, current is null,
 * nothing is connecting, and the first entry of the stack is the remote screen.
 */
package com.solrelin.tpcontrol

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solrelin.tpcontrol.ui.RemoteState
import com.solrelin.tpcontrol.ui.Screen
import com.solrelin.tpcontrol.ui.Sheet
import java.util.ArrayList

fun appRootEffect(
    state: State<RemoteState>,
    stack: MutableState<ArrayList<Screen>>,
    sheet: MutableState<Sheet?>,
) {
    if (
        MainActivity.appState(state).ready &&
        MainActivity.appState(state).current == null &&
        !MainActivity.appState(state).connecting &&
        MainActivity.appStack(stack).first() == Screen.REMOTE
    ) {
        MainActivity.openRoot(stack, sheet, Screen.CONNECT)
    }
}
