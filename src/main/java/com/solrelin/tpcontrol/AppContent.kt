/*
 * Bundles the state and colors the main screen needs. When invoked from a composable, it exposes
 * visibleColors through LocalPalette, then builds MainActivityAppContent with the same values and
 * invokes it, so the palette is in place for everything composed inside.
 */
package com.solrelin.tpcontrol

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solrelin.tpcontrol.ui.AppColors
import com.solrelin.tpcontrol.ui.Screen
import com.solrelin.tpcontrol.ui.Sheet
import com.solrelin.tpcontrol.ui.WifiStatus
import com.solrelin.tpcontrol.ui.RemoteState
import com.solrelin.tpcontrol.ui.LocalPalette

class AppContent(
    private val visibleColors: AppColors,
    private val activity: MainActivity,
    private val initialWelcome: MutableState<Boolean?>,
    private val screen: Screen,
    private val sheet: MutableState<Sheet?>,
    private val stack: MutableState<ArrayList<Screen>>,
    private val remoteState: State<RemoteState>,
    private val reference: AppColors,
    private val colors: AppColors,
    private val wifi: WifiStatus,
    private val animatedNotice: MutableState<String?>
) {
    @Composable
    operator fun invoke() {
        // The provider must wrap the inner content, because anything composed outside it would not
        // see visibleColors through LocalPalette.
        CompositionLocalProvider(LocalPalette provides visibleColors) {
            // Each constructor value is passed straight through, with reference renamed to
            // referenceColors; the trailing () invokes the built object.
            MainActivityAppContent(
                visibleColors = visibleColors,
                activity = activity,
                initialWelcome = initialWelcome,
                screen = screen,
                sheet = sheet,
                stack = stack,
                remoteState = remoteState,
                referenceColors = reference,
                colors = colors,
                wifi = wifi,
                animatedNotice = animatedNotice,
            )()
        }
    }
}
