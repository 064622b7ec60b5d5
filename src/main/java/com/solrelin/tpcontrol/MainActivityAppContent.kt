/*
 * Renders the app's root composable: a full-screen background holding a column capped at 420dp,
 * which draws nothing until the remote state is ready and the welcome flag is known. After that it
 * shows either the onboarding flow or the main screen area. The main area animates between screens
 * by enum ordinal. Over it sits a device picker dialog or a bottom sheet, chosen from the shared
 * sheet state, plus a notice banner that slides in at the bottom. Navigation goes through the
 * shared stack and sheet MutableStates, which are also passed to AppScreenTransition and
 * MainActivity.open.
 */
package com.solrelin.tpcontrol

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.unit.dp
import com.solrelin.tpcontrol.ui.AppColors
import com.solrelin.tpcontrol.ui.MotionEasing
import com.solrelin.tpcontrol.ui.DevicePickerDialog
import com.solrelin.tpcontrol.ui.BottomSheet
import com.solrelin.tpcontrol.ui.RemoteLayout
import com.solrelin.tpcontrol.ui.RemoteState
import com.solrelin.tpcontrol.ui.Screen
import com.solrelin.tpcontrol.ui.Sheet
import com.solrelin.tpcontrol.ui.WelcomeOnboarding
import com.solrelin.tpcontrol.ui.WifiStatus
import java.util.ArrayList

/**
 * Receives state objects from the activity; invoke reads their values during composition, so
 * writes to any of them recompose the content.
 */
internal class MainActivityAppContent(
    private val visibleColors: AppColors,
    private val activity: MainActivity,
    private val initialWelcome: MutableState<Boolean?>,
    private val screen: Screen,
    private val sheet: MutableState<Sheet?>,
    private val stack: MutableState<ArrayList<Screen>>,
    private val remoteState: State<RemoteState>,
    private val referenceColors: AppColors,
    private val colors: AppColors,
    private val wifi: WifiStatus,
    private val animatedNotice: MutableState<String?>
) {
    @Composable
    operator fun invoke() {
        // The outer box paints the background edge to edge, while the inner box limits content
        // width and clips the sliding screen transitions to its bounds.
        Box(
            Modifier
                .fillMaxSize()
                .background(visibleColors.bg),
            contentAlignment = Alignment.TopCenter
        ) {
            Box(
                Modifier
                    .widthIn(max = 420.dp)
                    .fillMaxSize()
                    .clipToBounds(),
                contentAlignment = Alignment.TopStart
            ) {
                // While the state is not ready or the welcome flag is still null, the inner box
                // stays empty, so neither onboarding nor the main screens appear before the flag
                // is resolved.
                if (remoteState.value.ready && initialWelcome.value != null) {
                    if (initialWelcome.value == true) {
                        WelcomeOnboarding(
                            activity.vm,
                            remoteState.value,
                            remember(activity, initialWelcome) {
                                {
                                    // Refreshes location, then sets the flag to false so the next
                                    // recomposition takes the main branch, then reports completion
                                    // to the view model; remember keeps one lambda instance unless
                                    // activity or the flag's state object changes.
                                    activity.refreshLocation()
                                    initialWelcome.value = false
                                    activity.vm.completeWelcome()
                                }
                            }
                        )
                    } else {
                        // A target ordinal equal to or above the current one counts as forward and
                        // slides in from the right. Moving to APPEARANCE or later from SETTINGS or
                        // later uses 580ms instead of 250ms. The fade-in is capped at 450ms, and
                        // the fade-out always lasts 150ms.
                        AnimatedContent(
                            targetState = screen,
                            transitionSpec = {
                                val forward = targetState.ordinal >= initialState.ordinal
                                val direction = if (forward) 1 else -1
                                // Moving from settings into appearance screens uses a slower, wider slide
                                val ambientRetheme =
                                    targetState.ordinal >= Screen.APPEARANCE.ordinal &&
                                        initialState.ordinal >= Screen.SETTINGS.ordinal
                                val duration = if (ambientRetheme) 580 else 250
                                (slideInHorizontally(
                                    animationSpec = tween(
                                        duration,
                                        easing = MotionEasing
                                    )
                                ) {
                                    // Initial offset of the incoming screen: for a forward move
                                    // across a 400px width this is 400px in the retheme case, or
                                    // 400/25 = 16px otherwise; the outgoing screen moves by a
                                    // quarter or a twenty-fifth in the opposite direction.
                                    it * direction / if (ambientRetheme) 1 else 25
                                } + fadeIn(animationSpec = tween(minOf(duration, 450))))
                                    .togetherWith(
                                        slideOutHorizontally(
                                            animationSpec = tween(
                                                duration,
                                                easing = MotionEasing
                                            )
                                        ) {
                                            -direction * it / if (ambientRetheme) 4 else 25
                                        } + fadeOut(animationSpec = tween(150))
                                    )
                            },
                            label = "Pantalla"
                        ) {
                            // A new AppScreenTransition is built on each composition of the
                            // content lambda and invoked with the AnimatedContent scope and the
                            // screen being shown.
                            AppScreenTransition(referenceColors, colors, remoteState, activity, wifi, stack, sheet)(this, it)
                        }
                        // Clears any open sheet before opening CONNECT on the stack, so no sheet
                        // remains over the connect screen.
                        val showConnect = remember(sheet, stack) {
                            {
                                sheet.value = null
                                MainActivity.open(stack, Screen.CONNECT)
                            }
                        }
                        // In grid layout the devices sheet appears as a dialog. In every other
                        // case BottomSheet receives the current sheet value, including null.
                        if (sheet.value == Sheet.DEVICES && remoteState.value.layout == RemoteLayout.GRID) {
                            DevicePickerDialog(remoteState.value, activity.vm, remember(sheet) { { sheet.value = null } }, showConnect)
                        } else {
                            BottomSheet(
                                sheet.value,
                                remoteState.value,
                                activity.vm,
                                remember(sheet) { { sheet.value = null } },
                                remember(showConnect, activity) {
                                    {
                                        // The sheet's connect action navigates first and then
                                        // starts a scan through the view model.
                                        showConnect()
                                        activity.vm.scan()
                                    }
                                }
                            )
                        }
                        // Visibility follows the notice in remoteState, while the banner content
                        // is read from animatedNotice, a separate state. Entry and exit both move
                        // by half the banner's height.
                        val noticePresent = remoteState.value.notice != null
                        AnimatedVisibility(
                            visible = noticePresent,
                            modifier = Modifier.align(Alignment.BottomCenter)
                                .padding(horizontal = 16.dp, vertical = 26.dp),
                            enter = fadeIn(tween(250)) +
                                slideInVertically(tween(250), remember { { it / 2 } }),
                            exit = fadeOut(tween(150)) +
                                slideOutVertically(tween(150), remember { { it / 2 } })
                        ) { AppNoticeBanner(visibleColors, animatedNotice)(this) }
                    }
                }
            }
        }
    }
}
