/*
 * Builds the settings area of the remote app with Jetpack Compose: a shared frame with a back
 * button and title, plus one scrolling body chosen by the current Screen value. Each sub-screen
 * reads the RemoteState it is given and changes things only through RemoteViewModel setters or the
 * navigation callbacks, so what is shown changes when the caller passes in a new state. Small
 * building blocks defined here (SettingHeading, Group, ToggleRow, HelpCard, Expandable,
 * LayoutThumbnail) are reused across the sub-screens. Transient UI state, such as an open card or
 * a channel being edited, lives in rememberSaveable so it survives configuration changes.
 */
package com.solrelin.tpcontrol.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.solrelin.tpcontrol.R
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.remember
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.draw.clip
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.layout.offset
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.ui.res.painterResource

/**
 * Entries of the main settings menu, in display order. SettingsMenu renders one card per entry,
 * and tapping a card passes that entry's screen to onScreen. Adding an entry here is enough to add
 * a menu card.
 */
private val destinations: List<SettingLink> = listOf(
    SettingLink(Screen.APPEARANCE, "Tema, color e interfaz", R.drawable.settings_apariencia),
    SettingLink(Screen.DEVICES, "Conexión y control", R.drawable.settings_dispositivos),
    SettingLink(Screen.EXPERIENCE, "Comportamiento y controles", R.drawable.settings_experiencia),
    SettingLink(Screen.HELP, "Tutorial, problemas y más", R.drawable.settings_ayuda),
    SettingLink(Screen.ABOUT, "Versión, créditos y licencias", R.drawable.settings_acerca),
)

/**
 * Hosts every settings sub-screen: a fixed header row over a vertically scrolling body whose
 * content is picked by screen. No navigation happens here; taps are forwarded through onBack and
 * onScreen. Screen values without a branch below render the header over an empty body.
 */
@Composable
fun Settings(
    screen: Screen, vm: RemoteViewModel, state: RemoteState, supportsDynamic: Boolean,
    onBack: () -> Unit, onScreen: (Screen) -> Unit, onRestart: () -> Unit,
) {
    val c = palette
    Column(Modifier.fillMaxSize()) {
        // Cabecera: botón volver + título.
        Row(
            Modifier.fillMaxWidth().padding(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The 42 dp back button always calls onBack, whatever screen is shown, including the
            // menu itself, and carries a content description for accessibility.
            Action(Modifier.size(42.dp), bg = c.elevated, onClick = onBack, description = "Volver") {
                Glyph(R.drawable.i_arrow_l, 19, c.text)
            }
            // A screen with an empty title shows only the back button, leaving the body to draw
            // any heading itself, as SettingsMenu does.
            if (screen.title.isNotEmpty()) {
                Label(screen.title, 20, weight = FontWeight.SemiBold)
            }
        }
        // The body scrolls as a whole and applies the page padding (20 dp sides, 30 dp bottom), so
        // sub-screens emit plain column content.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 30.dp),
        ) {
            // Some branches adapt the callbacks: DEVICES gets a lambda that opens HELP, HELP gets
            // one that opens TUTORIAL, and TUTORIAL reuses onBack for its closing button.
            when (screen) {
                Screen.SETTINGS -> SettingsMenu(onScreen)
                Screen.APPEARANCE -> Appearance(vm, state, supportsDynamic)
                Screen.DEVICES -> DeviceSettings(vm, state, { onScreen(Screen.HELP) })
                Screen.EXPERIENCE -> Experience(vm, state)
                Screen.HELP -> Help(state, onRestart, { onScreen(Screen.TUTORIAL) })
                Screen.TUTORIAL -> SupportTutorial(onBack = onBack)
                Screen.ABOUT -> About()
                else -> {}
            }
        }
    }
}

// ── Menú principal ─────────────────────────────────────────────────────────

@Composable
private fun SettingsMenu(onScreen: (Screen) -> Unit) {
    // Draws the page heading and a subtitle capped at 270 dp wide, then one card per destinations
    // entry, spaced 12 dp apart.
    val c = palette
    Label("Ajustes", 27, Modifier.padding(start = 4.dp, top = 2.dp), weight = FontWeight.Bold, tracking = (-0.27f))
    Label("Personaliza la app y administra tus dispositivos", 14, Modifier.padding(start = 4.dp, top = 5.dp).widthIn(max = 270.dp), c.muted, line = 20.3)
    Gap(22)
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        destinations.forEachIndexed { index, setting ->
            Stagger(index) {
                // The DEVICES card uses the elevated colour while every other card uses surface.
                // The click lambda is remembered per (onScreen, setting) pair, so Action receives
                // the same lambda instance across recompositions unless the callback or the entry
                // changes.
                Action(
                    Modifier.fillMaxWidth(),
                    RoundedCornerShape(26.dp),
                    if (setting.screen == Screen.DEVICES) c.elevated else c.surface,
                    pressedScale = 0.975f,
                    onClick = remember(onScreen, setting) { { onScreen(setting.screen) } }
                ) {
                    SettingLinkContent(c, setting)
                }
            }
        }
    }
}

/**
 * Section label for the settings pages. The first heading on a page gets 14 dp of top padding
 * instead of 26 dp, so the page does not open with a large gap; every heading keeps 12 dp below
 * it.
 */
@Composable
fun SettingHeading(text: String, first: Boolean = false) {
    Label(text, 13.5, Modifier.padding(start = 4.dp, top = if (first) 14.dp else 26.dp, bottom = 12.dp), palette.muted, weight = FontWeight.SemiBold)
}

/**
 * Card container that stacks its children 2 dp apart on a surface-coloured rounded background. The
 * padding argument is the inner padding in dp on all sides, 8 by default. Content runs in
 * ColumnScope, so children can use weight and align.
 */
@Composable
fun Group(padding: Int = 8, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxWidth().background(palette.surface, RoundedCornerShape(28.dp)).padding(padding.dp), verticalArrangement = Arrangement.spacedBy(2.dp), content = content)
}

/**
 * Theme selector, accent and dynamic-colour options, and the remote layout picker. Every choice is
 * written through vm and its selected value is read back from state, so nothing here keeps its own
 * copy of a selection.
 */
@Composable
private fun Appearance(vm: RemoteViewModel, state: RemoteState, supportsDynamic: Boolean) {
    val p = palette
    SettingHeading("Tema", first = true)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(p.elevated, CircleShape)
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each theme option is a (theme, label, icon) triple. The options share one pill-shaped
        // track, and weight(1f) splits its width equally after the 4 dp padding and gaps.
        listOf(
            Triple(Theme.DARK, "Oscuro", R.drawable.i_moon),
            Triple(Theme.LIGHT, "Claro", R.drawable.i_sun),
            Triple(Theme.OLED, "Negro OLED", R.drawable.i_oled),
        ).forEach { (theme, label, icon) ->
            val sel = state.theme == theme
            // Only the background is animated, so switching theme fades the accent from the old
            // option to the new one while text and icon colours switch at once. Unselected options
            // stay transparent over the track.
            val bg by animateColorAsState(
                if (sel) p.accent else Color.Transparent, label = "Tema",
            )
            val fg = if (sel) p.onAccent else p.muted
            // The selected semantics flag exposes the current theme to accessibility services,
            // since on screen only colour marks it.
            Action(
                modifier = Modifier
                    .weight(1f)
                    .height(46.dp)
                    .semantics { selected = sel },
                bg = bg,
                onClick = { vm.setTheme(theme) },
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Glyph(icon, 17, color = fg)
                    Label(label, 14.5, color = fg, weight = FontWeight.SemiBold, align = TextAlign.Center, lines = 2)
                }
            }
        }
    }
    Label(
        "Negro OLED usa negro puro de fondo: en pantallas OLED se apagan los píxeles y se ahorra batería.",
        13, color = p.muted, modifier = Modifier.padding(start = 4.dp, top = 10.dp, end = 4.dp), line = 20,
    )

    SettingHeading("Personalización")
    Group(12) {
        // Selector de acento.
        FlowRow(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // AccentSwatches receives both state and vm, and FlowRow wraps the swatches onto new
            // rows 12 dp apart when they do not fit the width.
            AccentSwatches(state, vm)
        }
        // While dynamic colours are on, the caption shows a fixed name instead of the selected
        // accent's label.
        Label(if (state.dynamic) "Material You" else state.accent.label, 14, color = p.muted, weight = FontWeight.SemiBold, modifier = Modifier.padding(start = 6.dp, top = 4.dp))
        Label(
            "El color de acento tiñe botones, interruptores y selecciones en toda la app.",
            13, color = p.muted, modifier = Modifier.padding(start = 6.dp, top = 6.dp, end = 6.dp),
            line = 20,
        )
        // The dynamic-colour toggle is composed only when the caller reports support. Otherwise
        // state.dynamic still drives the caption above but cannot be changed here. The SetDynamic
        // callback is remembered per vm, so it is not rebuilt on each recomposition.
        if (supportsDynamic) {
            ToggleRow("Colores de Material You", "Usa la paleta del fondo de pantalla de Android.", state.dynamic, remember(vm) { SetDynamic(vm) })
        }
    }

    SettingHeading("Diseño del control")
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Layouts are placed two per row in RemoteLayout.entries order. Five entries, for example,
        // would give rows of 2, 2 and 1, and the lone last card fills the row because it is that
        // row's only weight(1f) child. IntrinsicSize.Min on the row, together with fillMaxHeight
        // on each card, makes both cards in a row as tall as the taller one.
        RemoteLayout.entries.chunked(2).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { option ->
                    val sel = option == state.layout
                    // The current layout's card gets a tinted background (toned at 0.30) and a
                    // check badge, and tapping any card calls vm.setLayout with that option.
                    Action(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .semantics { selected = sel },
                        shape = RoundedCornerShape(24.dp),
                        bg = if (sel) p.toned(0.30f) else p.elevated,
                        pressedScale = 0.97f,
                        onClick = { vm.setLayout(option) },
                    ) {
                        // Content is pinned to the top start of the card with a 118 dp minimum
                        // height, so a card with a short description is not shorter than that.
                        Column(
                            modifier = Modifier
                                .align(Alignment.TopStart)
                                .fillMaxWidth()
                                .heightIn(min = 118.dp)
                                .padding(14.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            LayoutThumbnail(option) // miniatura del control
                            Gap(10)
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                Label(option.label, 14.5, weight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                                if (sel) {
                                    Box(Modifier.size(18.dp).background(p.accent, CircleShape), contentAlignment = Alignment.Center) {
                                        Glyph(R.drawable.i_check, 11, color = p.onAccent)
                                    }
                                }
                            }
                            Label(option.detail, 12, color = p.muted, line = 16.8, modifier = Modifier.padding(top = 3.dp))
                        }
                    }
                }
            }
        }
    }
    Label(
        "Estás viendo los Ajustes con el diseño Material Expressive 3. Cambiar el diseño aquí solo cambia el control; estos Ajustes conservan su propio estilo.",
        13, color = p.muted, modifier = Modifier.padding(start = 4.dp, top = 16.dp, end = 4.dp), line = 20,
    )
}

// Thumbnail that previews a remote layout: a grid, a material or a plain
// variant drawn inside a rounded box, using the palette colours.
@Composable
private fun LayoutThumbnail(layout: RemoteLayout) {
    // The preview box is a fixed 40 dp tall, clipped to 12 dp corners, and tinted with the text
    // colour at 7 percent alpha, so the tint follows the theme's text colour.
    val p = palette
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(p.text.copy(alpha = 0.07f)),
        contentAlignment = Alignment.TopStart,
    ) {
        // Any layout other than GRID and MATERIAL falls to the else branch, so a layout without
        // its own branch shows that default preview.
        when (layout) {
            RemoteLayout.GRID -> {
                Column(
                    Modifier.align(Alignment.Center),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // GRID draws a 3 by 3 block of 9 dp cells with 2 dp gaps, 9*3 + 2*2 = 31 dp
                    // each way, centred in the 40 dp box. The cell at row 1, column 1 is drawn as
                    // an accent circle instead of a muted square.
                    repeat(3) { row ->
                        Row(horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.Top) {
                            repeat(3) { col ->
                                val mid = row == 1 && col == 1
                                Box(
                                    Modifier.size(9.dp).background(
                                        if (mid) p.accent else p.text.copy(alpha = 0.27f),
                                        if (mid) CircleShape else RoundedCornerShape(2.dp),
                                    ),
                                )
                            }
                        }
                    }
                }
            }
            // MATERIAL draws a 34 by 26 dp accent pill starting 4 dp down and a 10 dp dot starting
            // 12 dp down. Both centres land at 17 dp (4 + 26/2 and 12 + 10/2), so the dot sits in
            // the middle of the pill. A 44 by 6 dp bar sits 4 dp above the bottom.
            RemoteLayout.MATERIAL -> {
                Box(
                    Modifier.align(Alignment.TopCenter).padding(top = 4.dp).size(34.dp, 26.dp)
                        .background(p.accent.copy(alpha = 0.65f), RoundedCornerShape(13.dp)),
                )
                Box(
                    Modifier.align(Alignment.TopCenter).padding(top = 12.dp).size(10.dp)
                        .background(p.onAccent, CircleShape),
                )
                Box(
                    Modifier.align(Alignment.BottomCenter).padding(bottom = 4.dp).size(44.dp, 6.dp)
                        .background(p.accent.copy(alpha = 0.45f), CircleShape),
                )
            }
            else -> {
                // The default preview draws every shape in one text colour at 34 percent alpha: a
                // 30 dp rounded square at the top centre, two 9 by 26 dp bars 12 dp in from each
                // side, and three 6 dp dots along the bottom.
                val bar = p.text.copy(alpha = 0.34f)
                Box(Modifier.align(Alignment.TopCenter).padding(top = 5.dp).size(30.dp).background(bar, RoundedCornerShape(9.dp)))
                Box(Modifier.align(Alignment.TopStart).padding(start = 12.dp, top = 7.dp).size(9.dp, 26.dp).background(bar, CircleShape))
                Box(Modifier.align(Alignment.TopEnd).padding(top = 7.dp, end = 12.dp).size(9.dp, 26.dp).background(bar, CircleShape))
                // The three dots share one modifier chain. The 20 dp horizontal padding moves only
                // the start and end dots inward, because the centre dot stays centred either way.
                listOf(Alignment.BottomStart, Alignment.BottomCenter, Alignment.BottomEnd).forEach { a ->
                    Box(Modifier.align(a).padding(horizontal = 20.dp, vertical = 4.dp).size(6.dp).background(bar, CircleShape))
                }
            }
        }
    }
}

// Fila con titulo, subtitulo e interruptor animado; un toque invierte el estado.
@Composable
fun ToggleRow(title: String, subtitle: String, enabled: Boolean, onChange: (Boolean) -> Unit) {
    // The switch is drawn by hand. Track colour and knob offset animate between states, while knob
    // size and colour change at once. In the 52 dp wide track, the on knob spans 24 to 48 dp and
    // the off knob spans 5 to 21 dp.
    val c = palette
    val track by animateColorAsState(if (enabled) c.accent else c.switchTrack, label = "Interruptor")
    val dot by animateDpAsState(if (enabled) 24.dp else 5.dp, label = "Indicador")
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 66.dp)
            .padding(horizontal = 12.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The text column takes all the remaining width, so a long subtitle wraps instead of
        // pushing the switch off the row.
        Column(Modifier.weight(1f)) {
            Label(title, size = 15.5, weight = FontWeight.Medium)
            Label(
                subtitle,
                modifier = Modifier.padding(top = 2.dp),
                color = c.muted,
                size = 13,
                line = 18.2,
            )
        }
        // Only the switch itself is clickable, not the whole row. It reports Role.Switch and its
        // on or off state to accessibility, is described by the title, and passes the inverted
        // value to onChange, leaving the caller to store it.
        Action(
            modifier = Modifier
                .size(52.dp, 32.dp)
                .semantics {
                    role = Role.Switch
                    toggleableState = ToggleableState(enabled)
                },
            bg = track,
            description = title,
            onClick = { onChange(!enabled) },
        ) {
            Box(
                Modifier
                    .align(Alignment.CenterStart)
                    .offset(x = dot)
                    .size(if (enabled) 24.dp else 16.dp)
                    .background(if (enabled) c.onAccent else c.muted, CircleShape)
            )
        }
    }
}

// The Experience screen lists the behaviour toggles and the streaming apps that
// open by dialing a channel on the decoder; each app's channel can be edited.
@Composable
private fun Experience(vm: RemoteViewModel, state: RemoteState) {
    // editing holds the app whose channel dialog is open, or null when none is. Because
    // StreamingApp is an enum, rememberSaveable can save it with the default saver, so an open
    // dialog comes back after a configuration change.
    val c = palette
    var editing by rememberSaveable { mutableStateOf<StreamingApp?>(null) }
    SettingHeading("Comportamiento", first = true)
    Group {
        // Each behaviour toggle reads one flag from state and writes through a callback object
        // built from vm. These objects are constructed on every recomposition, unlike the
        // remembered SetDynamic in Appearance.
        ToggleRow("Vibración al pulsar", "Un toque breve de vibración en cada botón del control.",
            state.vibration, SetVibration(vm))
        ToggleRow("Mantener pantalla encendida", "Evita que la pantalla se apague mientras usas el control.",
            state.wakeLock, SetWakeLock(vm))
        ToggleRow("Abrir el control al conectar", "Salta directo al control cuando un dispositivo se conecta.",
            state.autoRemote, SetAutoRemote(vm))
        // The tutorial toggle is the inverse of state.welcomed: it shows as on while welcomed is
        // false, and switching it on calls vm.setWelcomed(false).
        ToggleRow("Tutorial de bienvenida", "Muestra la guía rápida la primera vez que abres la app.",
            !state.welcomed) { vm.setWelcomed(!it) }
    }
    SettingHeading("Aplicaciones en el decodificador Totalplay")
    Group {
        // One row per StreamingApp entry, in declaration order. The button shows the app's channel
        // as resolved from state.channels, and tapping it only opens the editor by setting
        // editing.
        StreamingApp.entries.forEach { app ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 64.dp)
                    .padding(horizontal = 12.dp, vertical = 11.dp),
                horizontalArrangement = Arrangement.spacedBy(13.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                StreamingLogo(app, Modifier.size(42.dp), background = c.surface)
                Column(Modifier.weight(1f)) {
                    Label(app.label, 15.5, weight = FontWeight.Medium)
                    Label("Se abre marcando el canal en el decodificador", 12.5, color = c.muted, line = 16)
                }
                TextButton("CH ${app.channel(state.channels)}", bg = c.elevated, fg = c.text,
                    radius = 27, size = 12.5) { editing = app }
            }
        }
    }
    Label(
        "En Roku, las mismas apps se abren directo desde Aplicaciones, sin marcar canal.", 13,
        Modifier.padding(start = 4.dp, top = 14.dp), c.muted, line = 20,
    )

    // The dialog is composed only while editing is non-null. Dismissing or saving sets it back to
    // null, which removes the dialog on the next composition.
    editing?.let { app ->
        var channel by rememberSaveable(app) { mutableStateOf(app.channel(state.channels)) }
        // The draft channel is keyed on app, so opening the editor for another app starts from
        // that app's current value rather than the previous draft. A blank draft saves
        // app.defaultChannel and then closes the dialog. The same lambda serves the confirm button
        // and the keyboard Done action.
        val save = {
            val value = channel.ifBlank { app.defaultChannel }
            vm.changeChannel(app, value)
            editing = null
        }
        EditDialog("Canal de ${app.label}", { editing = null }, save) {
            // Input keeps only digits, at most five of them, so pasting "12a345678" leaves
            // "12345". An empty field is still possible and is handled by save.
            Input(channel, { channel = it.filter { ch -> ch in '0'..'9' }.take(5) },
                "Canal", Modifier.fillMaxWidth(), keyboardType = KeyboardType.Number, onDone = save)
        }
    }
}

/**
 * Shows a tutorial card, expandable answers, technical details of the current device and a restart
 * button. It only reads state and forwards onTutorial and onRestart; it changes nothing itself.
 */
@Composable
private fun Help(state: RemoteState, onRestart: () -> Unit, onTutorial: () -> Unit) {
    val c = palette
    SettingHeading("Tutorial", true)
    HelpCard("Conecta tu primer dispositivo", "Seis pasos y tu teléfono se vuelve el control de la casa.", "Ver tutorial", onTutorial)

    SettingHeading("Problemas frecuentes", false)
    Expandable("La TV no responde", "Si el Roku está en suspensión, puede tardar en despertar. Activa «Inicio rápido de TV» en la TV, en Ajustes > Sistema > Encendido, y vuelve a intentar.")
    Gap(10)
    Expandable("No encuentra mi dispositivo", "El teléfono y el dispositivo deben estar en la misma red Wi-Fi. Si tu red tiene bandas separadas, revisa que ambos estén en la misma. También puedes conectar escribiendo la IP a mano en Dispositivos.")
    Gap(10)
    Expandable("El decodificador cambió de IP", "La IP del decodificador puede cambiar al reiniciarse el módem. Pulsa «Buscar» en Dispositivos para localizarlo de nuevo. La app lo reconoce por su dirección MAC aunque la IP sea otra.")

    SettingHeading("Información técnica", false)
    Group {
        // state.current may be null. In that case the type and IP rows show a dash and no
        // kind-specific rows appear.
        val d = state.current
        Info("Tipo", d?.kind?.label ?: "—")
        Info("IP activa", d?.ip ?: "—")
        // Matching on d?.kind lets Kotlin smart-cast d to non-null inside the two device branches,
        // since a non-null kind implies d is non-null. The explicit null branch keeps the when
        // exhaustive over DeviceKind plus null.
        when (d?.kind) {
            DeviceKind.ROKU -> {
                Info("Nombre", d.name)
                Info("Puerto ECP", "8060")
            }
            DeviceKind.TOTALPLAY -> {
                Info("Dirección MAC", d.mac)
                Info("Ruta de comandos", "/RemoteControl/KeyHandling/sendKey?key=")
                Info("Ruta de identificación", "/RemoteControl/StbInfo/getMac?if=eth0")
            }
            null -> {}
        }
        Info("Versión", "3.3-beta")
        Info("Paquete", "com.solrelin.tpcontrol")
    }
    SettingHeading("La app", false)
    // Restarting is left to onRestart; this screen only draws the full-width 52 dp button.
    TextButton("Reiniciar la app", Modifier.fillMaxWidth(), c.elevated, c.text, 52, onClick = onRestart)
}

/** Tarjeta con título, mensaje y un botón de acción. */
@Composable
fun HelpCard(title: String, message: String, button: String, onClick: () -> Unit) {
    // The card sits on the accent-toned background (toned at 0.26) with its button on the surface
    // colour, and the message is capped at 230 dp wide.
    val c = palette
    Column(
        Modifier.fillMaxWidth().background(c.toned(0.26f), RoundedCornerShape(28.dp)).padding(horizontal = 18.dp, vertical = 20.dp),
    ) {
        Label(title, 17, weight = FontWeight.Bold)
        Label(message, 13.5, color = c.muted, line = 20, modifier = Modifier.padding(top = 6.dp, bottom = 16.dp).widthIn(max = 230.dp))
        TextButton(button, onClick = onClick, bg = c.surface, fg = c.text)
    }
}

// Collapsible card: tapping the header row toggles the detail text below it.
@Composable private fun Expandable(title: String, detail: String) {
    // open is local to each Expandable call, so every card toggles on its own and starts closed.
    // rememberSaveable keeps that state across configuration changes. The whole header row is the
    // tap target, the chevron turns 180 degrees while open, and AnimatedVisibility animates the
    // detail in and out.
    val c = palette
    var open by rememberSaveable { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().background(c.surface, RoundedCornerShape(26.dp))) {
        Action(Modifier.fillMaxWidth(), RoundedCornerShape(23.dp), onClick = { open = !open }) {
            Row(Modifier.fillMaxWidth().heightIn(min = 64.dp).padding(horizontal = 18.dp), verticalAlignment = Alignment.CenterVertically) {
                Label(title, 15, Modifier.weight(1f), weight = FontWeight.SemiBold)
                Glyph(R.drawable.i_chev_d, 17, c.muted, angle = if (open) 180f else 0f)
            }
        }
        AnimatedVisibility(open) { Label(detail, 13.5, Modifier.padding(start = 17.dp, end = 17.dp, bottom = 16.dp), c.muted, line = 21) }
    }
}

// Support tutorial screen: lists the onboarding steps and shows each one as a
// staggered row with a numbered badge and its title and text.
// ─────────────────────────── Support ───────────────────────────

@Composable
private fun SupportTutorial(onBack: () -> Unit) {
    // Steps are (title, text) pairs shown in list order. Each gets a badge numbered i + 1, and its
    // index is also passed to Stagger.
    val c = palette
    val steps = listOf(
        "Bienvenido a Control Remoto NX" to "Tu control para el decodificador Totalplay y tu TV Roku, en una sola app.",
        "1 · Conecta tu dispositivo" to "Toca el icono de conexión y busca tu decodificador o tu Roku en tu red Wi-Fi. También puedes escribir la IP a mano.",
        "2 · Usa el control" to "Usa las flechas y OK para moverte, VOL y CH para volumen y canales, y las pestañas para Apps, 123 y Teclado.",
        "3 · Tus apps favoritas" to "Netflix, Prime Video, Apple TV+ y YouTube se abren con un toque. Cambia los canales en Ajustes > Experiencia.",
        "4 · Tres diseños" to "Elige Predeterminado, Material Expressive 3 o Cuadrícula en Ajustes > Apariencia.",
        "5 · Claro u oscuro" to "Cambia el tema y el color de acento en Ajustes > Apariencia. Material You usa los colores de tu fondo de pantalla.",
    )
    Gap(18)
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        steps.forEachIndexed { i, step ->
            Stagger(i) {
                Row(
                    Modifier.fillMaxWidth().background(c.surface, RoundedCornerShape(26.dp)).padding(18.dp),
                    horizontalArrangement = Arrangement.spacedBy(15.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The first step gets a round badge (50 percent corners), the rest a rounded square
                    Box(
                        Modifier.size(42.dp).background(c.toned(0.3f), RoundedCornerShape(if (i == 0) 50 else 36)),
                        contentAlignment = Alignment.Center,
                    ) { Label("${i + 1}", size = 17, color = c.tonedText, weight = FontWeight.Bold) }
                    Column {
                        Label(step.first, size = 15.5, weight = FontWeight.SemiBold)
                        Label(step.second, size = 13.5, modifier = Modifier.padding(top = 3.dp), color = c.muted, line = 21)
                    }
                }
            }
        }
    }
    Gap(18)
    // The closing button calls the same onBack as the header arrow, so it leaves this screen the
    // same way.
    TextButton("Entendido", Modifier.fillMaxWidth(), height = 52, onClick = onBack)
}

// ===== Sub-screens =====
@Composable
private fun About() {
    // Shows an identity card with logo, name and description, detail rows, and expandable
    // changelog and licence entries. It takes no state or callbacks, so all of its content is
    // fixed text.
    val c = palette
    Gap(14)
    Group {
        Column(
            Modifier.fillMaxWidth().padding(start = 18.dp, top = 26.dp, end = 18.dp, bottom = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The logo is 74 dp square, clipped to 24 dp rounded corners, and has a content
            // description for screen readers.
            Image(
                painterResource(R.drawable.tp_logo),
                "Logo de TP Control",
                Modifier.size(74.dp).clip(RoundedCornerShape(24.dp))
            )
            Gap(14)
            Label("TP Control", 21, weight = FontWeight.Bold)
            Gap(8)
            Label(
                "Control remoto local diseñado específicamente para decodificadores Totalplay por Wi-Fi, sin servidores externos. También controla Roku.",
                14, color = c.muted, line = 22.4, align = TextAlign.Center
            )
        }
        Info("Versión", "3.3-beta")
        Info("Paquete", "com.solrelin.tpcontrol")
        Info("Diseño de estos Ajustes", "Material Expressive 3")
    }
    SettingHeading("Changelog")
    // Changelog entries are separate Expandable calls, newest first, each keeping its own open
    // state.
    Expandable(
        "v3.3-beta",
        "Agregamos Cuadrícula, con controles adaptados al espacio de la pantalla. Las tarjetas son más compactas y muestran «Disponible en la red» cuando el equipo responde. Si no responde, se muestra su última IP conocida."
    )
    Gap(8)
    Expandable(
        "v3.2-beta",
        "La búsqueda separa los dispositivos nuevos de los guardados, cuenta los nuevos y actualiza la última IP conocida. La pantalla de conexión muestra el nombre de la red Wi-Fi con permiso de ubicación. El tutorial empieza con la bienvenida y deja los permisos para el final."
    )
    SettingHeading("Créditos")
    Group {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Label("Diseño y desarrollo:", 14, weight = FontWeight.SemiBold, line = 26)
            Label("Ejemplo", 14, color = c.muted, line = 26)
        }
    }
    SettingHeading("Licencias")
    Expandable(
        "Licencias de código abierto",
        "La app usa Jetpack Compose y Material 3 de Google (Apache 2.0) e iq80 LevelDB (Apache 2.0). El control de Roku funciona con el protocolo ECP público de Roku."
    )
}
