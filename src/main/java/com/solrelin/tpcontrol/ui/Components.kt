/*
 * Provides the shared Compose building blocks for the app's screens: a header with optional device
 * and settings actions, text and icon helpers, a pressable Action surface, a pill button, a
 * single-line text field and an entrance animation. Every piece reads its colors through palette,
 * so a LocalPalette provider must sit above them in the tree. TextButton and the header icons both
 * render through Action, which reads LocalRemotePressFeedback to decide whether presses show a
 * ripple and a tinted overlay. When onRepeat is given, Action hands raw presses to
 * ActionPressHandler, sharing its interaction source, held flag and latest callbacks with it.
 */
package com.solrelin.tpcontrol.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.indication
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.material3.ripple
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.compositeOver
import com.solrelin.tpcontrol.R

/**
 * Ease-out curve used by Stagger: the first control point rises steeply and the second is flat at
 * 1, so motion is fast at the start and settles gently.
 */
val MotionEasing = CubicBezierEasing(0.22f, 1f, 0.36f, 1f)

/**
 * Defaults to false, so Action shows neither ripple nor pressed overlay unless an ancestor
 * provides true.
 */
val LocalRemotePressFeedback = staticCompositionLocalOf { false }

/**
 * Has no usable default: reading it without a provider throws IllegalStateException through
 * error().
 */
val LocalPalette = staticCompositionLocalOf<AppColors> {
    error("TP Control requiere una paleta")
}

/**
 * Shorthand for the current palette; as a composable getter it can only be read during
 * composition.
 */
val palette:
    AppColors @Composable get() = LocalPalette.current

@Composable
fun ReferenceHeader(
    title: String,
    subtitle: String? = null,
    openDevices: (() -> Unit)? = null,
    openSettings: (() -> Unit)? = null,
    actionSize: Dp = 40.dp,
) {
    val c = palette
    Column {
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = 70.dp)
                .padding(start = 28.dp, top = 8.dp, end = 19.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column all width left over after the fixed-size actions,
            // so a long title wraps to two lines and then ellipsizes instead of pushing the icons
            // off screen.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Label(
                    title,
                    24,
                    weight = FontWeight.ExtraBold,
                    lines = 2,
                    line = 27,
                )
                subtitle?.let {
                    Label(it, 11.5, color = c.muted, lines = 1)
                }
            }
            // Each icon action is emitted only when its callback is non-null; the transparent
            // outline makes Action skip its border entirely.
            openDevices?.let {
                Action(
                    Modifier.size(actionSize),
                    CircleShape,
                    bg = Color.Transparent,
                    outline = Color.Transparent,
                    description = "Cambiar dispositivo",
                    onClick = it,
                ) {
                    Glyph(R.drawable.i_deco, 22, c.accent)
                }
            }
            openSettings?.let {
                Action(
                    Modifier.size(actionSize),
                    CircleShape,
                    bg = Color.Transparent,
                    outline = Color.Transparent,
                    description = "Ajustes",
                    onClick = it,
                ) {
                    Glyph(R.drawable.i_gear, 21, c.accent)
                }
            }
        }
        Box(Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(c.border))
    }
}



/**
 * size is a Number so callers can pass 24 or 11.5. Line height defaults to 1.22 times the size,
 * e.g. 24 gives 29.28sp, which the header overrides with 27. Ellipsis only takes effect when lines
 * is lower than the default Int.MAX_VALUE.
 */
@Composable
fun Label(
    text: String,
    size: Number,
    modifier: Modifier = Modifier,
    color: Color = palette.text,
    weight: FontWeight = FontWeight.Normal,
    lines: Int = Int.MAX_VALUE,
    line: Number = size.toFloat() * 1.22f,
    align: TextAlign? = null,
    tracking: Float = 0f,
) = Text(
    text,
    modifier,
    maxLines = lines,
    overflow = TextOverflow.Ellipsis,
    color = color,
    style = TextStyle(
        fontSize = size.toFloat().sp,
        lineHeight = line.toFloat().sp,
        fontWeight = weight,
        letterSpacing = tracking.sp,
        textAlign = align ?: TextAlign.Start,
    ),
)

/**
 * Draws a drawable as a square of size dp, tinted entirely with color. The null description keeps
 * it out of accessibility. angle rotates it around its center through the graphics layer, so
 * layout size is unchanged.
 */
@Composable
fun Glyph(
    res: Int,
    size: Int,
    color: Color,
    modifier: Modifier = Modifier,
    angle: Float = 0f,
) {
    Image(
        painterResource(res),
        null,
        modifier
            .size(size.dp)
            .graphicsLayer { rotationZ = angle },
        colorFilter = ColorFilter.tint(color),
    )
}

@Composable
fun StreamingLogo(
    app: StreamingApp,
    modifier: Modifier,
    description: String? = null,
    background: Color = palette.bg,
) {
    // Chooses the logo variant by background brightness: a luminance under 0.35, such as black at
    // 0, selects logoOnDark, while white at 1 selects logo.
    val darkMode = background.luminance() < .35f
    Image(
        painterResource(if (darkMode) app.logoOnDark else app.logo),
        description,
        modifier,
    )
}

@Composable
fun Action(
    modifier: Modifier = Modifier,
    shape: Shape = CircleShape,
    bg: Color = Color.Transparent,
    outline: Color = Color.Transparent,
    description: String? = null,
    enabled: Boolean = true,
    pressedScale: Float = .96f,
    onRepeat: (() -> Unit)? = null,
    onClick: () -> Unit,
    content: @Composable BoxScope.() -> Unit,
) {
    val interactions = remember { MutableInteractionSource() }
    // rememberUpdatedState lets the pointerInput block, which restarts only when enabled or
    // showFeedback change, always call the newest callbacks.
    val clicked = rememberUpdatedState(onClick)
    val repeated = rememberUpdatedState(onRepeat)
    val pointerPressed by interactions.collectIsPressedAsState()
    // pressed is true while the interaction source reports a press or held is set; held is passed
    // to ActionPressHandler together with the source.
    val held = remember { mutableStateOf(false) }
    val pressed = pointerPressed || held.value
    val showFeedback = LocalRemotePressFeedback.current
    // The background is first composited over the page background, so a transparent bg is judged
    // by the page color. A dark result, with luminance under 0.35, gets white feedback and a light
    // one gets black.
    val feedbackColor =
        if (bg.compositeOver(palette.bg).luminance() < .35f) {
            Color.White
        } else {
            Color.Black
        }
    val feedbackIndication =
        if (showFeedback) {
            ripple(color = feedbackColor)
        } else {
            null
        }
    // A spring with damping ratio 0.62 and stiffness 640 lets the shrink to pressedScale and the
    // return to 1 overshoot slightly.
    val scale by
        animateFloatAsState(
            if (pressed) pressedScale else 1f,
            spring(.62f, 640f),
            label = "Pulsación",
        )
    // The graphics layer comes first so scale and the disabled alpha of 0.55 apply to the clip,
    // background, overlay and border together. clip precedes background so the fill follows shape,
    // and drawBehind after background paints the 24% overlay above the fill but below the content.
    val base = Modifier
        .graphicsLayer {
            scaleX = scale
            scaleY = scale
            alpha = if (enabled) 1f else .55f
        }
        .clip(shape)
        .background(bg)
        .drawBehind {
            if (showFeedback && pressed) {
                drawRect(feedbackColor.copy(alpha = .24f))
            }
        }
        .then(if (outline != Color.Transparent) Modifier.border(1.dp, outline, shape) else Modifier)
        .then(description?.let { Modifier.semantics { contentDescription = it } } ?: Modifier)
    // Without onRepeat a standard clickable handles press, ripple and semantics. With onRepeat,
    // indication, semantics and gestures are wired separately so presses can be tracked by hand.
    val input =
        if (onRepeat == null) {
            base.clickable(
                interactionSource = interactions,
                indication = feedbackIndication,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            )
        } else {
            /* Presses are handled by hand here; accessibility still gets a single click action. */
            base.indication(interactions, feedbackIndication)
                .semantics(mergeDescendants = false) {
                    role = Role.Button
                    // Disabled buttons get no semantic click action. The lambda returns true to
                    // report the action as handled and calls the latest onClick through clicked.
                    if (enabled) onClick {
                        clicked.value()
                        true
                    }
                }
                .pointerInput(enabled, showFeedback) {
                    // Returning early leaves a disabled button with no gesture detection; because
                    // enabled is a key, the block restarts when it changes.
                    if (!enabled) return@pointerInput
                    val handler = ActionPressHandler(showFeedback, interactions, held, clicked, repeated)
                    // A new handler is built each time the block restarts, and detectTapGestures
                    // calls it on every press with the touch offset.
                    detectTapGestures(onPress = { offset -> with(handler) { invoke(offset) } })
                }
        }
    // The caller's modifier is applied outside the input chain, so its size and padding are not
    // scaled or clipped by the press effect.
    Box(modifier.then(input), contentAlignment = Alignment.Center, content = content)
}

@Composable
fun TextButton(
    text: String,
    modifier: Modifier = Modifier,
    bg: Color = palette.accent,
    fg: Color = palette.onAccent,
    height: Int = 46,
    radius: Int = 999,
    size: Number = 14.5,
    icon: Int? = null,
    outline: Color = Color.Transparent,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // A radius of 999dp exceeds half of any normal button height, so the shape is clamped into a
    // full pill. Buttons shorter than 40dp use 13dp side padding and a 15dp icon instead of 16dp
    // and 17dp.
    Action(
        modifier.heightIn(min = height.dp),
        RoundedCornerShape(radius.dp),
        bg,
        outline,
        enabled = enabled,
        onClick = onClick,
    ) {
        Row(
            Modifier.padding(
                horizontal = if (height < 40) 13.dp else 16.dp,
                vertical = 6.dp,
            ),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            icon?.let { Glyph(it, if (height < 40) 15 else 17, fg) }
            Label(text, size, color = fg, weight = FontWeight.Bold, align = TextAlign.Center)
        }
    }
}

/**
 * numeric only changes the default keyboard to Decimal; the text is not filtered. The field is
 * single-line, and the Done key calls onDone. hint serves both as the accessibility description
 * and as a placeholder.
 */
@Composable
fun Input(
    value: String,
    onChange: (String) -> Unit,
    hint: String,
    modifier: Modifier = Modifier,
    numeric: Boolean = false,
    rounded: Boolean = false,
    height: Int = 48,
    keyboardType: KeyboardType = if (numeric) KeyboardType.Decimal else KeyboardType.Text,
    onDone: () -> Unit,
) {
    val c = palette
    val shape = RoundedCornerShape(if (rounded) 999.dp else 14.dp)
    BasicTextField(
        value,
        onChange,
        modifier
            .height(height.dp)
            .clip(shape)
            .background(c.elevated)
            .border(1.dp, c.borderStrong, shape)
            .semantics { contentDescription = hint },
        textStyle = TextStyle(color = c.text, fontSize = 14.sp),
        cursorBrush = SolidColor(c.accent),
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { onDone() }),
        singleLine = true,
    ) { inner ->
        Box(Modifier.fillMaxSize().padding(horizontal = 14.dp), contentAlignment = Alignment.CenterStart) {
            // The placeholder is shown only while value is empty and is drawn beneath the real
            // text field.
            if (value.isEmpty()) Label(hint, 14, color = c.muted, lines = 1)
            inner()
        }
    }
}

/**
 * Fades and slides its content in once, when it first enters composition. The 250ms animation is
 * delayed by index times 40ms, so index 3 starts at 120ms, and items in a list appear one after
 * another.
 */
@Composable
fun Stagger(index: Int, content: @Composable () -> Unit) {
    var visible by remember { mutableStateOf(false) }
    val value by
        animateFloatAsState(
            if (visible) 1f else 0f,
            tween(250, index * 40, MotionEasing),
            label = "Entrada",
        )
    // Flipping visible after the first frame makes the animation run from 0; starting at true
    // would show the content at once.
    LaunchedEffect(Unit) { visible = true }
    Box(
        Modifier.graphicsLayer {
            alpha = value
            // At value 0 the content sits 10dp lower, and it rises to its place as value reaches
            // 1.
            translationY = (1 - value) * 10.dp.toPx()
        }
    ) {
        content()
    }
}

/**
 * Uppercases the text and renders it bold and muted with 0.69sp letter spacing, 20dp of space
 * above and 9dp below.
 */
@Composable
fun SectionLabel(text: String, size: Number = 11.5) = Label(
    text.uppercase(),
    size,
    Modifier.padding(top = 20.dp, bottom = 9.dp),
    palette.muted,
    FontWeight.Bold,
    tracking = .69f,
)

/**
 * Fixed vertical space of height dp.
 */
@Composable
fun Gap(height: Int) = Spacer(Modifier.height(height.dp))
