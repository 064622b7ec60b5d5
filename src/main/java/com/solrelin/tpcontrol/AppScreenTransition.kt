/*
 * Renders one screen of an animated screen transition. For the given target it picks that screen's
 * palette through MainActivity.colorsFor, provides it as LocalPalette, paints its background and
 * then shows the connection, remote or settings content. The stack and sheet states are shared
 * mutable states, and every navigation callback passed to the screens changes them through
 * MainActivity's open, openRoot and goBack helpers.
 */
package com.solrelin.tpcontrol

import android.os.Build
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.solrelin.tpcontrol.ui.AppColors
import com.solrelin.tpcontrol.ui.ConnectionScreen
import com.solrelin.tpcontrol.ui.LocalPalette
import com.solrelin.tpcontrol.ui.LocalRemotePressFeedback
import com.solrelin.tpcontrol.ui.RemoteState
import com.solrelin.tpcontrol.ui.Screen
import com.solrelin.tpcontrol.ui.Settings
import com.solrelin.tpcontrol.ui.Sheet
import com.solrelin.tpcontrol.ui.WifiStatus
import java.util.ArrayList

internal class AppScreenTransition(
    private val reference: AppColors,
    private val colors: AppColors,
    private val remoteState: State<RemoteState>,
    private val activity: MainActivity,
    private val wifi: WifiStatus,
    private val stackState: MutableState<ArrayList<Screen>>,
    private val sheetState: MutableState<Sheet?>,
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, target: Screen) {
        // Each animated screen is drawn with the palette of its own target screen.
        val targetColors = MainActivity.colorsFor(reference, colors, remoteState, target)
        // Composables below this point that read LocalPalette receive targetColors instead of any
        // value provided further up.
        CompositionLocalProvider(LocalPalette provides targetColors) {
            Box(modifier = Modifier.fillMaxSize().background(targetColors.bg)) {
                // CONNECT and REMOTE have their own content, and every other Screen value, such as
                // SETTINGS, goes to the Settings branch.
                when (target) {
                    Screen.CONNECT -> {
                        // Receives a snapshot of remoteState.value, and its callbacks either push
                        // SETTINGS onto the stack or reset the root to REMOTE.
                        ConnectionScreen(
                            remoteState.value,
                            activity.vm,
                            wifi,
                            { MainActivity.open(stackState, Screen.SETTINGS) },
                            { MainActivity.openRoot(stackState, sheetState, Screen.REMOTE) },
                        )
                    }
                    Screen.REMOTE -> {
                        // Press feedback is switched on only for the remote screen's subtree.
                        CompositionLocalProvider(LocalRemotePressFeedback provides true) {
                            AppRemoteScreenContent(
                                activity = activity,
                                sheet = sheetState,
                                stack = stackState,
                                state = remoteState,
                            ).Content()
                        }
                    }
                    else -> {
                        // The same Settings composable serves each remaining screen, chosen by
                        // target, and the boolean is true on API level 31 (Android 12) and above.
                        Settings(
                            target,
                            activity.vm,
                            remoteState.value,
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S,
                            { MainActivity.goBack(sheetState, stackState, remoteState) },
                            { screen -> MainActivity.open(stackState, screen) },
                            {
                                // The stack is reset to CONNECT before the view model's verifyLast
                                // runs.
                                MainActivity.openRoot(stackState, sheetState, Screen.CONNECT)
                                activity.vm.verifyLast()
                            },
                        )
                    }
                }
            }
        }
    }
}
