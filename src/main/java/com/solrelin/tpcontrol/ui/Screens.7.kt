package com.solrelin.tpcontrol.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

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
        val d = state.current
        // With no current device, every value shows "—".
        Info("Tipo", d?.kind?.label ?: "—")
        Info("IP activa", d?.ip ?: "—")
        // A non-null kind implies a non-null device, so each branch reads d's fields directly;
        // with no current device only the shared rows appear.
        when (d?.kind) {
            DeviceKind.ROKU -> {
                Info("Nombre", d.name)
                // The port and both paths below are fixed text, not read from the device.
                Info("Puerto ECP", "8060")
            }
            DeviceKind.TOTALPLAY -> {
                Info("Dirección MAC", d.mac)
                Info("Ruta de comandos", "/RemoteControl/KeyHandling/sendKey?key=")
                Info("Ruta de identificación", "/RemoteControl/StbInfo/getMac?if=eth0")
            }
            null -> {}
        }
        // The version is a literal and must be edited by hand whenever the release changes.
        Info("Versión", "3.3-beta")
        Info("Paquete", "com.solrelin.tpcontrol")
    }
    SettingHeading("La app", false)
    TextButton("Reiniciar la app", Modifier.fillMaxWidth(), c.elevated, c.text, 52, onClick = onRestart)
}

/** Tarjeta con título, mensaje y un botón de acción. */
@Composable
fun HelpCard(title: String, message: String, button: String, onClick: () -> Unit) {
    val c = palette
    Column(
        Modifier.fillMaxWidth().background(c.toned(0.26f), RoundedCornerShape(28.dp)).padding(horizontal = 18.dp, vertical = 20.dp),
    ) {
        Label(title, 17, weight = FontWeight.Bold)
        // The 230 dp cap keeps the message lines short even when the card is wider.
        Label(message, 13.5, color = c.muted, lineHeight = 20, modifier = Modifier.padding(top = 6.dp, bottom = 16.dp).widthIn(max = 230.dp))
        TextButton(button, onClick = onClick, container = c.surface, content = c.text)
    }
}
