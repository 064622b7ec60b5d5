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

private val destinations: List<SettingLink> = listOf(
    SettingLink(Screen.APPEARANCE, "Tema, color e interfaz", R.drawable.settings_apariencia),
    SettingLink(Screen.DEVICES, "Conexión y control", R.drawable.settings_dispositivos),
    SettingLink(Screen.EXPERIENCE, "Comportamiento y controles", R.drawable.settings_experiencia),
    SettingLink(Screen.HELP, "Tutorial, problemas y más", R.drawable.settings_ayuda),
    SettingLink(Screen.ABOUT, "Versión, créditos y licencias", R.drawable.settings_acerca),
)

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
            Action(Modifier.size(42.dp), color = c.elevated, onClick = onBack, contentDescription = "Volver") {
                Glyph(R.drawable.i_arrow_l, 19, c.text)
            }
            // An empty title leaves the header with just the back button.
            if (screen.title.isNotEmpty()) {
                Label(screen.title, 20, weight = FontWeight.SemiBold)
            }
        }
        // Only the body scrolls; the header stays fixed above it.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 30.dp),
        ) {
            // Screens with no branch here get an empty body, but the header above still draws the
            // back button, so the user can always leave.
            when (screen) {
                Screen.SETTINGS -> SettingsMenu(onScreen)
                Screen.APPEARANCE -> Appearance(vm, state, supportsDynamic)
                // Devices and Help get only a callback to the next screen, so each can link onward
                // without holding the whole navigation lambda.
                Screen.DEVICES -> DeviceSettings(vm, state, { onScreen(Screen.HELP) })
                Screen.EXPERIENCE -> Experience(vm, state)
                Screen.HELP -> Help(state, onRestart, { onScreen(Screen.TUTORIAL) })
                // The tutorial's own back action uses the same onBack as the header button.
                Screen.TUTORIAL -> SupportTutorial(onBack = onBack)
                Screen.ABOUT -> About()
                else -> {}
            }
        }
    }
}

// ── Menú principal ─────────────────────────────────────────────────────────
