package com.solrelin.tpcontrol.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

// The Experience screen lists the behaviour toggles and the streaming apps that
// open by dialing a channel on the decoder; each app's channel can be edited.
@Composable
private fun Experience(vm: RemoteViewModel, state: RemoteState) {
    val c = palette
    // A null value means no dialog is open, and rememberSaveable keeps an open dialog across
    // configuration changes.
    var editing by rememberSaveable { mutableStateOf<StreamingApp?>(null) }
    SettingHeading("Comportamiento", first = true)
    Group {
        ToggleRow("Vibración al pulsar", "Un toque breve de vibración en cada botón del control.",
            state.vibration, vm::setVibration)
        ToggleRow("Mantener pantalla encendida", "Evita que la pantalla se apague mientras usas el control.",
            state.wakeLock, vm::setWakeLock)
        ToggleRow("Abrir el control al conectar", "Salta directo al control cuando un dispositivo se conecta.",
            state.autoRemote, vm::setAutoRemote)
        // The switch shows the opposite of welcomed: it is on while the tutorial has not been
        // seen, and turning it on clears welcomed so the guide shows again.
        ToggleRow("Tutorial de bienvenida", "Muestra la guía rápida la primera vez que abres la app.",
            !state.welcomed) { vm.setWelcomed(!it) }
    }
    SettingHeading("Aplicaciones en el decodificador Totalplay")
    Group {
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
                    Label("Se abre marcando el canal en el decodificador", 12.5, color = c.muted, lineHeight = 16)
                }
                TextButton("CH ${app.channel(state.channels)}", background = c.elevated, color = c.text,
                    radius = 27, fontSize = 12.5) { editing = app }
            }
        }
    }
    Label(
        "En Roku, las mismas apps se abren directo desde Aplicaciones, sin marcar canal.", 13,
        Modifier.padding(start = 4.dp, top = 14.dp), c.muted, lineHeight = 20,
    )

    editing?.let { app ->
        var channel by rememberSaveable(app) { mutableStateOf(app.channel(state.channels)) }
        // Saving an empty field stores app.defaultChannel, so clearing the input restores the
        // default channel.
        val save = {
            val value = channel.ifBlank { app.defaultChannel }
            vm.setChannel(app, value)
            editing = null
        }
        // Dismissing only closes the dialog and discards the draft.
        EditDialog("Canal de ${app.label}", { editing = null }, save) {
            // Only digits are kept, and at most five of them, so pasting "12a-345678" leaves
            // "12345".
            Input(channel, { channel = it.filter { ch -> ch in '0'..'9' }.take(5) },
                "Canal", Modifier.fillMaxWidth(), keyboardType = KeyboardType.Number, onDone = save)
        }
    }
}
