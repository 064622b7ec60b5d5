/*
 * Draws the remote control screen. state.layout picks MATERIAL, GRID, or a default pill layout for
 * any other value. Keys are static Key and Direction values whose key strings go unchanged to the
 * view model. A Look supplies the shape and colours shared by the key rows of the chosen layout.
 * RemoteScreen stacks the header, the top row, a layout-specific centre, the media and extra rows,
 * and the sheet launchers. Every tap ends in RemoteKey or DirKey, which call model.key or
 * model.power. Held volume and channel keys repeat through model.key. The swipe modifier turns
 * drags on the pad or grid into arrow keys.
 */
package com.solrelin.tpcontrol.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.solrelin.tpcontrol.R
import kotlin.math.abs

/** A D-pad key: i_arrow_l points left, angle turns it; OK sits in the centre. */
private data class Direction(
    val key: String,
    val label: String,
    val alignment: Alignment,
    val angle: Float,
)

private val up = Direction("up", "Arriba", Alignment.TopCenter, 90f)
private val left = Direction("left", "Izquierda", Alignment.CenterStart, 0f)
private val ok = Direction("ok", "OK", Alignment.Center, 0f)
private val right = Direction("right", "Derecha", Alignment.CenterEnd, 180f)
private val down = Direction("down", "Abajo", Alignment.BottomCenter, 270f)
/**
 * This is the drawing order for the square pad; each key's alignment, not its list position,
 * decides where it lands.
 */
private val pad = listOf(up, left, ok, right, down)

/**
 * key is the command string sent to the view model, label doubles as the accessibility
 * description, and icon is a drawable id.
 */
private class Key(val key: String, val label: String, val icon: Int)

/**
 * Kept as its own value because RemoteKey and KeyRow compare keys with it by identity (===) to
 * route and colour the power key.
 */
private val power = Key("power", "Encender o apagar", R.drawable.i_power)
/**
 * Key strings of different spellings, such as "back" and "KEY_MENU", are passed through as
 * written; nothing here translates them.
 */
private val topKeys = listOf(
    power,
    Key("back", "Atrás", R.drawable.i_back),
    Key("KEY_MENU", "Inicio", R.drawable.i_home),
    Key("mute", "Silenciar", R.drawable.i_mute),
)
private val mediaKeys = listOf(
    Key("prev", "Anterior", R.drawable.i_prev),
    Key("play_pause", "Reproducir o pausar", R.drawable.i_play),
    Key("next", "Siguiente", R.drawable.i_next),
)
private val extraKeys = listOf(
    Key("replay", "Repetir", R.drawable.i_vod),
    Key("info", "Información", R.drawable.i_star),
    Key("KEY_GUIDE", "Guía", R.drawable.i_guide),
)

/** Up key, down key, caption. */
private val rockers = listOf(
    Triple(Key("volume_up", "Subir volumen", R.drawable.i_plus), Key("volume_down", "Bajar volumen", R.drawable.i_minus), "VOL"),
    Triple(Key("channel_up", "Canal siguiente", R.drawable.i_plus), Key("channel_down", "Canal anterior", R.drawable.i_minus), "CH"),
)

/** What differs between layouts for the shared keys. */
private class Look(val radius: Int, val bg: Color, val fg: Color, val round: Boolean) {
    // The default layout passes radius 999, which is far more than half of any key's size here, so
    // its keys render as circles or pills.
    val shape = RoundedCornerShape(radius.dp)
}

@Composable
fun RemoteScreen(
    model: RemoteViewModel,
    state: RemoteState,
    onDevices: () -> Unit,
    onSettings: () -> Unit,
    onApps: () -> Unit,
    onKeyboard: () -> Unit,
) {
    val c = palette
    val device = state.current
    // Any layout other than MATERIAL and GRID gets the round look. Its round flag makes KeyRow
    // switch to fixed-size keys spaced evenly.
    val look = when (state.layout) {
        RemoteLayout.MATERIAL -> Look(26, c.accentSoft, c.text, false)
        RemoteLayout.GRID -> Look(16, c.elevated, c.text, false)
        else -> Look(999, c.elevated, c.text, true)
    }
    Column(Modifier.fillMaxSize()) {
        ReferenceHeader(
            device?.name ?: "Sin dispositivo",
            device?.let { "${it.kind.label} · ${it.ip}" },
            onDevices,
            onSettings,
        )
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 22.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            KeyRow(model, topKeys, look)
            when (state.layout) {
                RemoteLayout.MATERIAL -> {
                    // The pad is 72% of the width and kept square. Arrows sit on the accent
                    // colour, and the OK button uses inverted colours.
                    Pad(model, Modifier.fillMaxWidth(.72f), RoundedCornerShape(30), c.accent, c.onAccent, c.onAccent, c.accent)
                    // A transparent key background makes Rockers paint look.bg behind the whole
                    // rocker instead of behind each key.
                    Rockers(model, look, Color.Transparent, 64)
                }
                RemoteLayout.GRID -> {
                    // Separate arrow buttons, OK in the middle; the grid takes swipes too.
                    Column(Modifier.fillMaxWidth().swipe(model), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Nine cells are read row by row. Chunking by 3 gives a cross with OK in
                        // the centre, and each null becomes an equal-width spacer.
                        listOf(null, up, null, left, ok, right, null, down, null).chunked(3).forEach { row ->
                            Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(10.dp)) {
                                row.forEach { d ->
                                    val m = Modifier.weight(1f).height(64.dp)
                                    if (d == null) Spacer(m)
                                    else if (d == ok) DirKey(model, d, m, CircleShape, c.accent, c.onAccent)
                                    else DirKey(model, d, m, look.shape, c.elevated, c.text)
                                }
                            }
                        }
                    }
                    // Here each key carries look.bg and the rocker body stays transparent.
                    Rockers(model, look, look.bg, 72)
                }
                else -> Row(
                    Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    // The destructuring relies on rockers listing volume first and channel second.
                    val (vol, ch) = rockers
                    Pill(model, vol)
                    // The pad takes the width left between the two 62dp pills. IntrinsicSize.Min
                    // on the row lets the pills' fillMaxHeight match the pad's height.
                    Pad(model, Modifier.weight(1f), RoundedCornerShape(30), c.elevated, c.text, c.active, c.text)
                    Pill(model, ch)
                }
            }
            KeyRow(model, mediaKeys, look)
            KeyRow(model, extraKeys, look)
            Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(10.dp)) {
                // With the round look these buttons use the surface colour, so they stand apart
                // from the round keys.
                val bg = if (look.round) c.surface else look.bg
                // Both Apps and 123 call onApps, because the digit pad is part of the apps sheet.
                listOf(
                    Triple("Apps", R.drawable.i_apps, onApps),
                    Triple("123", null, onApps),
                    Triple("Teclado", R.drawable.i_kb, onKeyboard),
                ).forEach { (text, icon, open) ->
                    Action(Modifier.weight(1f).height(46.dp), look.shape, bg, onClick = open) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            icon?.let { Glyph(it, 17, c.text) }
                            Label(text, 14, color = c.text, weight = FontWeight.Bold, lines = 1)
                        }
                    }
                }
            }
            Label(
                "Desliza el dedo en el panel o toca sus bordes para navegar. Usa OK para confirmar.",
                12, color = c.muted, align = TextAlign.Center,
            )
        }
    }
}

/** One key; volume and channel repeat while held, power goes through model.power(). */
@Composable
private fun RemoteKey(
    model: RemoteViewModel,
    key: Key,
    modifier: Modifier,
    shape: Shape,
    bg: Color,
    fg: Color,
    content: @Composable BoxScope.() -> Unit = {
        Row {
            Glyph(key.icon, 22, fg)
            // play_pause shows the play and pause glyphs side by side; every other key shows just
            // its own icon.
            if (key.key == "play_pause") Glyph(R.drawable.i_pause, 22, fg)
        }
    },
) {
    // Repeating is chosen by prefix, so volume_up/down and channel_up/down repeat while held.
    // Every other key fires only on click.
    val repeats = key.key.startsWith("volume") || key.key.startsWith("channel")
    // Power is recognised by identity with the shared power value, not by its key string.
    Action(
        modifier,
        shape,
        bg,
        description = key.label,
        onRepeat = if (repeats) ({ model.key(key.key, repeat = true) }) else null,
        onClick = { if (key === power) model.power() else model.key(key.key) },
        content = content,
    )
}

/**
 * With a round look, every key is a fixed 58dp square spread evenly. Other looks split the width
 * equally at 58dp high. The power key always gets the lavender colours.
 */
@Composable
private fun KeyRow(model: RemoteViewModel, keys: List<Key>, look: Look) = Row(
    Modifier.fillMaxWidth(),
    if (look.round) Arrangement.SpaceEvenly else Arrangement.spacedBy(12.dp),
) {
    keys.forEach {
        val p = it === power
        RemoteKey(
            model, it, if (look.round) Modifier.size(58.dp) else Modifier.weight(1f).height(58.dp), look.shape,
            if (p) palette.lavender else look.bg, if (p) palette.onLavender else look.fg,
        )
    }
}

/**
 * OK shows text. Every arrow is the same left-pointing glyph turned by its direction's angle, and
 * a tap sends d.key unchanged.
 */
@Composable
private fun DirKey(model: RemoteViewModel, d: Direction, modifier: Modifier, shape: Shape, bg: Color, fg: Color) =
    Action(modifier, shape, bg, description = d.label, onClick = { model.key(d.key) }) {
        if (d == ok) Label("OK", 18, color = fg, weight = FontWeight.Bold)
        else Glyph(R.drawable.i_arrow_l, 22, fg, angle = d.angle)
    }

/** On drag end, the dominant axis of the whole drag beyond 36dp sends an arrow. */
private fun Modifier.swipe(model: RemoteViewModel) = pointerInput(model) {
    // The drag is summed over the whole gesture and reset on each start, so only net movement
    // counts: 50px right then 40px left nets 10px right.
    var drag = Offset.Zero
    // Each move is consumed, so the surrounding verticalScroll does not scroll while the user
    // swipes to navigate.
    detectDragGestures(
        onDragStart = { drag = Offset.Zero },
        onDragEnd = {
            val x = drag.x
            val y = drag.y
            if (maxOf(abs(x), abs(y)) > 36.dp.toPx()) {
                // The larger axis wins and a tie goes to the vertical branch; y grows downward. If
                // 36dp is 108px at 3x density, a drag of (120, -40) sends "right".
                model.key(if (abs(x) > abs(y)) (if (x > 0) "right" else "left") else if (y > 0) "down" else "up")
            }
        },
    ) { change, amount ->
        change.consume()
        drag += amount
    }
}

/** Square pad: arrows on its edges, OK in the middle, swipes anywhere. */
@Composable
private fun Pad(model: RemoteViewModel, modifier: Modifier, shape: Shape, bg: Color, fg: Color, okBg: Color, okFg: Color) =
    Box(modifier.aspectRatio(1f).clip(shape).background(bg).swipe(model)) {
        // The OK button covers 40% of the pad and each arrow 30% at its edge. Arrows have a
        // transparent background, so the pad colour shows through.
        pad.forEach { d ->
            if (d == ok) DirKey(model, d, Modifier.align(d.alignment).fillMaxSize(.4f), CircleShape, okBg, okFg)
            else DirKey(model, d, Modifier.align(d.alignment).fillMaxSize(.3f), CircleShape, Color.Transparent, fg)
        }
    }

/** Default layout: a vertical pill rocker, + on top, caption, - below. */
@Composable
private fun Pill(model: RemoteViewModel, r: Triple<Key, Key, String>) {
    val c = palette
    // The pill has a fixed 62dp width and takes its height from the row's intrinsic height. The
    // two keys split that height equally around the caption.
    Column(
        Modifier.width(62.dp).fillMaxHeight().background(c.elevated, CircleShape),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val m = Modifier.fillMaxWidth().weight(1f)
        // The plus key uses the shared RemoteKeyContent.plus lambda; the minus key below passes
        // its own inline lambda.
        RemoteKey(model, r.first, m, CircleShape, Color.Transparent, c.text, RemoteKeyContent.plus)
        Label(r.third, 11, color = c.muted, weight = FontWeight.Bold)
        RemoteKey(model, r.second, m, CircleShape, Color.Transparent, c.text) { Label("−", 14) }
    }
}

/** Material and grid: volume and channel side by side as big −/+ buttons. */
@Composable
private fun Rockers(model: RemoteViewModel, look: Look, keyBg: Color, height: Int) =
    Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(12.dp)) {
        // Each rocker puts the minus key on the left and the plus key on the right, with the
        // caption between them.
        rockers.forEach { (plus, minus, caption) ->
            Row(
                Modifier.weight(1f).height(height.dp).background(if (keyBg == Color.Transparent) look.bg else Color.Transparent, look.shape),
                Arrangement.spacedBy(6.dp),
                Alignment.CenterVertically,
            ) {
                val m = Modifier.weight(1f).fillMaxHeight()
                RemoteKey(model, minus, m, look.shape, keyBg, look.fg)
                Label(caption, 12, color = palette.muted, weight = FontWeight.Bold)
                RemoteKey(model, plus, m, look.shape, keyBg, look.fg)
            }
        }
    }
