package com.solrelin.tpcontrol.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Support tutorial screen: lists the onboarding steps and shows each one as a
// staggered row with a numbered badge and its title and text.
// ─────────────────────────── Support ───────────────────────────

@Composable
private fun SupportTutorial(onBack: () -> Unit) {
    val c = palette
    // Each pair is title to body text. List order is display order, and the welcome entry must
    // stay first to keep the round badge.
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
        // The index i drives three things at once: the badge number (i + 1), the round badge for i
        // == 0 and the argument to Stagger. Reordering steps changes all three.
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
                        // The title is set larger and bolder than the muted body text below it.
                        Label(step.first, size = 15.5, weight = FontWeight.SemiBold)
                        Label(step.second, size = 13.5, modifier = Modifier.padding(top = 3.dp), color = c.muted, lineHeight = 21)
                    }
                }
            }
        }
    }
    Gap(18)
    // This button calls the same onBack callback as leaving the screen, so "Entendido" has no
    // separate effect of its own.
    TextButton("Entendido", Modifier.fillMaxWidth(), height = 52, onClick = onBack)
}
