package com.solrelin.tpcontrol.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
private fun SettingsMenu(onScreen: (Screen) -> Unit) {
    val c = palette
    Label("Ajustes", 27, Modifier.padding(start = 4.dp, top = 2.dp), weight = FontWeight.Bold, letterSpacing = (-0.27f))
    Label("Personaliza la app y administra tus dispositivos", 14, Modifier.padding(start = 4.dp, top = 5.dp).widthIn(max = 270.dp), c.muted, lineHeight = 20.3)
    Gap(22)
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        destinations.forEachIndexed { index, setting ->
            Stagger(index) {
                Action(
                    Modifier.fillMaxWidth(),
                    RoundedCornerShape(26.dp),
                    if (setting.screen == Screen.DEVICES) c.elevated else c.surface,
                    pressedScale = 0.975f,
                    onClick = remember(onScreen, setting) { { onScreen(setting.screen) } }
                ) {
                    SettingActionContent(c, setting)
                }
            }
        }
    }
}

@Composable
fun SettingHeading(text: String, first: Boolean = false) {
    // The first heading uses a smaller top gap because nothing sits above it.
    Label(text, 13.5, Modifier.padding(start = 4.dp, top = if (first) 14.dp else 26.dp, bottom = 12.dp), palette.muted, weight = FontWeight.SemiBold)
}

@Composable
fun Group(padding: Int = 8, content: @Composable ColumnScope.() -> Unit) {
    // Background is applied before padding, so the rounded surface color also fills the padded
    // inset.
    Column(Modifier.fillMaxWidth().background(palette.surface, RoundedCornerShape(28.dp)).padding(padding.dp), verticalArrangement = Arrangement.spacedBy(2.dp), content = content)
}
