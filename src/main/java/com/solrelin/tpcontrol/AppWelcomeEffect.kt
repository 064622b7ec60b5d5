/*
 * Sets the initial welcome flag once the state is ready, storing the opposite of welcomed. After
 * it is non-null, this function leaves it unchanged.
 */
package com.solrelin.tpcontrol

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solrelin.tpcontrol.ui.RemoteState

fun appWelcomeEffect(
    state: State<RemoteState>,
    initialWelcome: MutableState<Boolean?>,
) {
    if (
        MainActivity.appState(state).ready &&
        MainActivity.appInitialWelcome(initialWelcome) == null
    ) {
        MainActivity.setAppInitialWelcome(
            initialWelcome,
            !MainActivity.appState(state).welcomed,
        )
    }
}
