/*
 * Draws the remote screen from the view model and the current state. It passes four callbacks:
 * three set the sheet to devices, apps or keyboard, and one opens the settings screen through the
 * stack.
 */
package com.solrelin.tpcontrol

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.solrelin.tpcontrol.ui.RemoteScreen
import com.solrelin.tpcontrol.ui.RemoteState
import com.solrelin.tpcontrol.ui.Screen
import com.solrelin.tpcontrol.ui.Sheet
import java.util.ArrayList

class AppRemoteScreenContent(
    private val activity: MainActivity,
    private val sheet: MutableState<Sheet?>,
    private val stack: MutableState<ArrayList<Screen>>,
    private val state: State<RemoteState>,
) {
    @Composable
    fun Content() {
        val model = activity.vm
        val currentState = MainActivity.appState(state)
        RemoteScreen(
            model,
            currentState,
            remember(sheet) { { MainActivity.setSheet(sheet, Sheet.DEVICES) } },
            remember(stack) { { MainActivity.open(stack, Screen.SETTINGS) } },
            remember(sheet) { { MainActivity.setSheet(sheet, Sheet.APPS) } },
            remember(sheet) { { MainActivity.setSheet(sheet, Sheet.KEYBOARD) } },
        )
    }
}
