package com.solrelin.tpcontrol.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.solrelin.tpcontrol.R

// ===== Sub-screens =====
@Composable
private fun About() {
    val c = pal
    Gap(14)
    Group {
        Column(
            Modifier.fillMaxWidth().padding(start = 18.dp, top = 26.dp, end = 18.dp, bottom = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The second argument is the content description that accessibility services read
            // aloud.
            Image(
                painterResource(R.drawable.tp_logo),
                "Logo de TP Control",
                Modifier.size(74.dp).clip(RoundedCornerShape(24.dp))
            )
            Gap(14)
            Label("TP Control", 21, weight = FontWeight.Bold)
            Gap(8)
            // The line height is 1.6 times the text size: 14 × 1.6 = 22.4.
            Label(
                "Control remoto local diseñado específicamente para decodificadores Totalplay por Wi-Fi, sin servidores externos. También controla Roku.",
                14, color = c.muted, lineHeight = 22.4, align = TextAlign.Center
            )
        }
        // The version is a literal; keep it equal to the title of the newest changelog entry
        // below, "v3.3-beta", when it changes.
        Info("Versión", "3.3-beta")
        // This is a literal string, so renaming the package will not update it.
        Info("Paquete", "com.solrelin.tpcontrol")
        Info("Diseño de estos Ajustes", "Material Expressive 3")
    }
    SettingHeading("Changelog")
    // Entries run newest first, so a new release goes above this one.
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
            // Both labels use line height 26 so their text lines up inside the Row.
            Label("Diseño y desarrollo:", 14, weight = FontWeight.SemiBold, lineHeight = 26)
            Label("Ejemplo", 14, color = c.muted, lineHeight = 26)
        }
    }
    SettingHeading("Licencias")
    Expandable(
        "Licencias de código abierto",
        "La app usa Jetpack Compose y Material 3 de Google (Apache 2.0) e iq80 LevelDB (Apache 2.0). El control de Roku funciona con el protocolo ECP público de Roku."
    )
}
