/*
 * Turns a press gesture into click and auto-repeat calls, tracking held state and optional press
 * feedback. A launched timer runs alongside the wait for release, and the finally block cancels
 * it, clears held and emits Release or Cancel to match how the press ended.
 */
package com.solrelin.tpcontrol.ui

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class ActionPressHandler(
    private val showFeedback: Boolean,
    private val interactions: MutableInteractionSource,
    private val held: MutableState<Boolean>,
    private val clicked: State<() -> Unit>,
    private val repeated: State<(() -> Unit)?>,
) {
  suspend fun PressGestureScope.invoke(position: Offset) = coroutineScope {
    held.value = true
    val press = PressInteraction.Press(position)
    if (showFeedback) {
      interactions.tryEmit(press)
    }
    // Set by the timer so that a release after it has fired does not click a second time.
    var didRepeat = false
    // Holding fires the click once after 360 ms, then the repeat action every 110 ms.
    val repeat =
        launch {
          delay(360L)
          didRepeat = true
          clicked.value()
          while (true) {
            delay(110L)
            repeated.value?.invoke()
          }
        }
    var released = false
    try {
      // False when the gesture is cancelled, so no click follows and a Cancel interaction is
      // emitted.
      released = tryAwaitRelease()
      if (released && !didRepeat) {
        clicked.value()
      }
    } finally {
      // Runs even when this coroutine is cancelled, so the timer never outlives the press.
      repeat.cancel()
      held.value = false
      if (showFeedback) {
        interactions.tryEmit(
            if (released) PressInteraction.Release(press)
            else PressInteraction.Cancel(press)
        )
      }
    }
  }
}
