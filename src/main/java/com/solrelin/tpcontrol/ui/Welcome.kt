/*
 * Runs the first-launch onboarding: a cover screen with start and skip, then a paged tutorial
 * whose pages may each ask for runtime permissions. WelcomeOnboarding builds the page list once
 * and keeps the started flag and page index in saveable state. It picks the main button's label
 * from whether the current page still lacks a permission. Pressing the button either launches a
 * permission request, whose callback advances whatever the outcome, or advances directly, and the
 * last page ends with onFinish. TutorialFrame lays out skip, animated page content, dot indicator
 * and button, and TutorialVisual draws the card above each page's text.
 */
package com.solrelin.tpcontrol.ui

import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.solrelin.tpcontrol.R

// Se necesita el permiso de ubicación solo para mostrar el nombre de tu red WiFi; la app no registra ni comparte tu ubicación.
const val WifiLocationExplanation =
    "Se necesita el permiso de ubicación solo para mostrar el nombre de tu red WiFi; la app no registra ni comparte tu ubicación."

/**
 * Coarse and fine location are requested together on the WiFi name page, and that page counts as
 * needing permission while either one is not granted.
 */
val WifiLocationPermissions = arrayOf(
    "android.permission.ACCESS_COARSE_LOCATION",
    "android.permission.ACCESS_FINE_LOCATION",
)

/**
 * Drives the whole onboarding flow; onFinish is called both when the last page is passed and when
 * either skip button is pressed.
 */
@Composable
fun WelcomeOnboarding(vm: RemoteViewModel, state: RemoteState, onFinish: () -> Unit) {
    val c = palette
    // The list is built once per composition lifetime, and the SDK checks decide its length: on
    // API 33 and above there are 7 pages, below that 5, so the vibration page is at index 6 or 4.
    val pages = remember {
        buildList {
            add(GuidePage("1. Elige tu dispositivo", "Busca en tu red Wi-Fi y elige el decodificador Totalplay o el Roku que quieres controlar.", R.drawable.i_deco))
            add(GuidePage("2. Conéctalo", "Conecta el teléfono y el dispositivo a la misma red Wi-Fi y toca «Conectar». También puedes escribir la dirección IP a mano.", R.drawable.i_router))
            add(GuidePage("3. Contrólalo", "Desliza el dedo en el panel o toca sus bordes para navegar. Usa OK para confirmar y abre tus apps favoritas con un toque.", R.drawable.i_dir))
            if (Build.VERSION.SDK_INT >= 33) {
                add(GuidePage(
                    "Dispositivos cercanos",
                    "Android usa este permiso para acceder a dispositivos Wi-Fi cercanos. Si lo omites, puedes seguir buscando por la red local.",
                    R.drawable.i_router,
                    listOf("android.permission.NEARBY_WIFI_DEVICES"),
                ))
            }
            add(GuidePage(
                "Nombre de tu red WiFi",
                WifiLocationExplanation,
                R.drawable.i_router,
                WifiLocationPermissions.toList(),
            ))
            if (Build.VERSION.SDK_INT >= 33) {
                add(GuidePage(
                    "Notificaciones",
                    "Si las activas, Control Remoto NX puede avisarte al conectar un dispositivo.",
                    R.drawable.settings_ayuda,
                    listOf("android.permission.POST_NOTIFICATIONS"),
                ))
            }
            add(GuidePage(
                "Vibración al pulsar",
                "Un toque breve te confirma que pulsaste un botón. Puedes cambiar la vibración aquí o en Ajustes > Experiencia.",
                R.drawable.settings_experiencia,
            ))
        }
    }
    // Both values use rememberSaveable so a rotation or recreated activity resumes on the same
    // page instead of restarting the cover.
    var hasStarted by rememberSaveable { mutableStateOf(false) }
    var index by rememberSaveable { mutableIntStateOf(0) }
    val page = pages[index]
    // On the last page this finishes instead of incrementing, so index never goes past
    // pages.lastIndex; with 5 pages, pressing at index 4 calls onFinish.
    val advance = { if (index == pages.lastIndex) onFinish() else index++ }
    // The result map is ignored: a denied permission advances exactly like a granted one, so the
    // user is never stuck on a permission page.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { advance() }
    val context = LocalContext.current
    // Re-checked on every recomposition; a page with an empty permission list gives false, so it
    // shows a plain advance button.
    val needsPermission = page.permissions.any { permission ->
        ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
    }
    // Permission wins over the last-page label, so a last page that still needed a grant would
    // read "Permitir"; the vibration page has no permissions, so it shows "Ir a mis dispositivos".
    val button = when {
        needsPermission -> "Permitir"
        index == pages.lastIndex -> "Ir a mis dispositivos"
        else -> "Siguiente"
    }
    // Only active once the tutorial has started; on the first page back returns to the cover,
    // otherwise it steps one page back, and on the cover the system handles back.
    BackHandler(enabled = hasStarted) {
        if (index == 0) hasStarted = false else index -= 1
    }
    // The cover replaces the tutorial until started; its skip path calls onFinish without
    // requesting any permission.
    if (!hasStarted) {
        WelcomeCover(start = { hasStarted = true }, skip = onFinish)
        return
    }

    TutorialFrame(
        page = index,
        count = pages.size,
        button = button,
        onNext = {
            if (needsPermission) launcher.launch(page.permissions.toTypedArray()) else advance()
        },
        onSkip = onFinish,
    ) { current ->
        val item = pages[current]
        // Content is built from current, the page AnimatedContent is rendering, not from index, so
        // the outgoing page keeps its own text during the transition.
        TutorialVisual(TutorialVisualContent(current, c, item))
        Label(item.title, 24, weight = FontWeight.ExtraBold, line = 28, tracking = -0.48f)
        Gap(8)
        Label(item.detail, 15, color = c.muted, line = 22.5)
        // The toggle appears only on the last page and writes through vm.setVibration, while its
        // checked state comes from state.vibration.
        if (current == pages.lastIndex) {
            Gap(14)
            ToggleRow("Vibración al pulsar", "Puedes probarla al activarla.", state.vibration) {
                vm.setVibration(it)
            }
        }
    }
}

/**
 * Landing card with the app's pitch, a start button that opens the tutorial and a skip button that
 * leaves onboarding.
 */
@Composable
private fun WelcomeCover(start: () -> Unit, skip: () -> Unit) {
    val c = palette
    Column(Modifier.fillMaxSize()) {
        ReferenceHeader("Control Remoto NX")
        // weight with fill = false lets this column shrink to its content when short but caps it
        // at the remaining height, where verticalScroll takes over.
        Column(
            Modifier
                .weight(1f, fill = false)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 26.dp, vertical = 22.dp),
        ) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(c.surface, RoundedCornerShape(34.dp))
                    .border(1.dp, c.border, RoundedCornerShape(34.dp))
                    .padding(horizontal = 23.dp, vertical = 33.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    Modifier
                        .size(104.dp)
                        .background(c.elevated, RoundedCornerShape(34.dp)),
                    contentAlignment = Alignment.Center,
                ) { Glyph(R.drawable.reference_tv, 47, c.accent) }
                Gap(20)
                Label(
                    "Tu control, en el\ncelular",
                    25,
                    weight = FontWeight.ExtraBold,
                    line = 38,
                    align = TextAlign.Center,
                )
                Gap(9)
                Label(
                    "Controla tu decodificador Totalplay y tus Roku desde tu teléfono.",
                    21,
                    color = c.muted,
                    line = 30,
                    align = TextAlign.Center,
                )
            }
            Gap(16)
            Label(
                "Primero te explicamos cómo funciona, luego te pedimos los permisos. Sin sorpresas.",
                21,
                color = c.muted,
                line = 30,
            )
            Gap(18)
            TextButton("Empezar", Modifier.fillMaxWidth(), height = 76, size = 24, onClick = start)
            Gap(22)
            TextButton(
                "Omitir",
                Modifier.fillMaxWidth(),
                bg = Color.Transparent,
                fg = c.muted,
                height = 48,
                size = 20,
                onClick = skip,
            )
        }
    }
}

/**
 * Shared tutorial scaffold: the page number drives the animation, and content receives the page
 * index being shown so each animated child renders its own page.
 */
@Composable
private fun TutorialFrame(
    page: Int,
    count: Int,
    button: String,
    onNext: () -> Unit,
    onSkip: () -> Unit,
    content: @Composable ColumnScope.(Int) -> Unit,
) {
    val c = palette
    Column(Modifier.fillMaxSize().padding(start = 24.dp, top = 18.dp, end = 24.dp, bottom = 22.dp)) {
        TextButton("Omitir", bg = Color.Transparent, fg = c.muted, height = 44, onClick = onSkip)
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            // A new page fades in over 250 ms while sliding from a fourteenth of its width to the
            // right (350 px wide starts 25 px over), and the old one fades out in 150 ms.
            AnimatedContent(
                targetState = page,
                transitionSpec = {
                    fadeIn(tween(250)) + slideInHorizontally(tween(250, easing = MotionEasing)) { it / 14 } togetherWith fadeOut(tween(150))
                },
                label = "Página del tutorial",
            ) { current ->
                Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()), content = { content(current) })
            }
        }
        // The dot indicator is hidden when there is only one page.
        if (count > 1) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 22.dp, bottom = 18.dp),
                horizontalArrangement = Arrangement.spacedBy(7.dp, Alignment.CenterHorizontally),
            ) {
                // The current page's dot is a 22 dp wide pill in the accent colour; the others are
                // 7 dp circles.
                repeat(count) { index ->
                    Box(
                        Modifier
                            .size(if (index == page) 22.dp else 7.dp, 7.dp)
                            .background(if (index == page) c.accent else c.active, CircleShape),
                    )
                }
            }
        }
        TextButton(button, Modifier.fillMaxWidth(), height = 52, radius = 16, size = 15.5, onClick = onNext)
    }
}

/**
 * Fixed 190 dp card that centres the page's illustration, giving each page the same top layout.
 */
@Composable
private fun TutorialVisual(content: @Composable BoxScope.() -> Unit) {
    val c = palette
    Box(
        Modifier
            .fillMaxWidth()
            .height(190.dp)
            .background(c.surface, RoundedCornerShape(28.dp))
            .border(1.dp, c.border, RoundedCornerShape(28.dp)),
        contentAlignment = Alignment.Center,
        content = content,
    )
    // The gap is emitted after the card in the caller's column, so the title always starts 26 dp
    // below the visual.
    Gap(26)
}
