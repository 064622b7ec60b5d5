package com.solrelin.tpcontrol

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalConfiguration
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.view.WindowCompat
import com.solrelin.tpcontrol.net.wifiNames
import com.solrelin.tpcontrol.ui.Accent
import com.solrelin.tpcontrol.ui.AppColors
import com.solrelin.tpcontrol.ui.RemoteLayout
import com.solrelin.tpcontrol.ui.RemoteViewModel
import com.solrelin.tpcontrol.ui.Screen
import com.solrelin.tpcontrol.ui.Sheet
import com.solrelin.tpcontrol.ui.Theme
import com.solrelin.tpcontrol.ui.appColors
import com.solrelin.tpcontrol.ui.wifiLocationPermissions
import com.solrelin.tpcontrol.ui.referenceStyle
import com.solrelin.tpcontrol.ui.WifiStatus

class MainActivity : ComponentActivity() {
    val vm: RemoteViewModel by viewModels()
    private var locationGranted by mutableStateOf(false)
    private var locationEnabled by mutableStateOf(false)

    fun refreshLocation() {
        locationGranted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED
        locationEnabled = LocationManagerCompat.isLocationEnabled(
            getSystemService(LocationManager::class.java),
        )
    }

    /**
     * Returning from the Android settings screens may have changed the permission or location
     * switch; both fields are Compose state, so the UI recomposes with the new values.
     */
    override fun onResume() {
        super.onResume()
        refreshLocation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent so the first composition already sees the real permission and
        // location values.
        refreshLocation()
        setContent {
            App()
        }
    }

    @Composable
    private fun App() {
        val state by vm.state.collectAsState()
        val configuration = LocalConfiguration.current
        // Dynamic colors exist only from Android 12 (S). A null result makes dark theme fall back
        // to the reference style below. Keyed on configuration so a system theme or wallpaper
        // change rebuilds the scheme.
        val dynamicScheme = remember(state.dynamic, state.theme, configuration) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && state.dynamic) {
                if (state.theme == Theme.LIGHT) dynamicLightColorScheme(this) else dynamicDarkColorScheme(this)
            } else {
                null
            }
        }
        val colors = appColors(state.theme, state.accent, dynamicScheme)
        val light = state.theme == Theme.LIGHT

        // Navegación manual: la raíz es el mando si hay dispositivo y además autoRemote o estado
        // restaurado; si no, Conectar.
        var stack by rememberSaveable {
            // The initializer runs only on the first composition or after restore, so later state
            // changes never recompute the root. The effects below move the stack when the device
            // or connection changes.
            mutableStateOf(
                arrayListOf(
                    if (state.current != null && (state.autoRemote || state.restored)) Screen.REMOTE else Screen.CONNECT,
                ),
            )
        }
        // The stack is never empty: openRoot leaves one entry, open only appends, and goBack pops
        // only while more than one remains.
        val screen = stack.last()
        var sheet by rememberSaveable { mutableStateOf<Sheet?>(null) }
        // La bienvenida se decide una sola vez, cuando el estado está listo; hasta entonces es null.
        var initialWelcome by rememberSaveable { mutableStateOf<Boolean?>(null) }

        // En oscuro sin colores dinámicos se usa el estilo de referencia; si no, los colores base.
        val reference = if (state.theme == Theme.DARK && dynamicScheme == null) {
            referenceStyle(colors, state.accent == Accent.MONO)
        } else {
            colors
        }
        // La referencia solo estiliza Conectar y el mando en cuadrícula; el resto usa los colores base.
        fun colorsFor(target: Screen): AppColors {
            return when (target) {
                Screen.CONNECT,
                Screen.REMOTE -> if (target == Screen.CONNECT || state.layout == RemoteLayout.GRID) reference else colors
                else -> colors
            }
        }
        val visibleColors = if (initialWelcome == true) reference else colorsFor(screen)

        // Texto del aviso mostrado
        var animatedNotice by remember { mutableStateOf("") }

        // Permiso de ubicación: el mundo WiFi exige el permiso y la ubicación encendida, si no
        // Android no expone el SSID. Si ya se negó una vez y no se puede volver a preguntar, el
        // botón lleva a los ajustes de la app.
        var seenConnection by remember { mutableIntStateOf(state.connectionCount) }
        var locationInSettings by rememberSaveable { mutableStateOf(false) }
        val requestLocation = rememberLauncherForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
        ) {
            refreshLocation()
            // After a request, a false rationale with no grant means Android will not show the
            // dialog again, so only the app settings page can grant it.
            locationInSettings = !locationGranted && !shouldShowRequestPermissionRationale(
                Manifest.permission.ACCESS_FINE_LOCATION,
            )
        }

        fun open(target: Screen) {
            // A new list instance replaces the state value so Compose notices the change. Pushing
            // the screen already on top is ignored, so no duplicate entries.
            if (stack.last() != target) stack = ArrayList(stack + target)
        }

        fun openRoot(target: Screen) {
            stack = arrayListOf(target)
            sheet = null
        }

        LaunchedEffect(state.ready) {
            // Decided once: the welcome shows only if no device exists when the state first
            // becomes ready.
            if (state.ready && initialWelcome == null) initialWelcome = state.current == null
        }
        // Una conexión nueva lleva al mando.
        LaunchedEffect(state.connectionCount) {
            if (state.connectionCount != seenConnection) {
                seenConnection = state.connectionCount
                if (state.current != null) openRoot(Screen.REMOTE)
            }
        }
        // Sin dispositivo ni conexión en curso se vuelve a Conectar.
        LaunchedEffect(state.ready, state.current, state.connecting) {
            // Waiting for ready avoids leaving a restored remote before the device is loaded.
            if (state.ready && state.current == null && !state.connecting && stack.last() != Screen.CONNECT) {
                openRoot(Screen.CONNECT)
            }
        }
        LaunchedEffect(state.notice) { animatedNotice = state.notice }

        // Colores e iconos de las barras del sistema, y pantalla encendida según wakeLock
        SideEffect {
            // SideEffect runs after every successful recomposition, so the bars follow the visible
            // colors and theme.
            window.statusBarColor = visibleColors.bg.toArgb()
            window.navigationBarColor = visibleColors.bg.toArgb()
            val icons = WindowCompat.getInsetsController(window, window.decorView)
            icons.isAppearanceLightStatusBars = light
            icons.isAppearanceLightNavigationBars = light
            if (state.wakeLock) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }

        // Auto-descubrir al entrar en Conectar sin dispositivo ni conexión en curso.
        val canNavigate = state.ready && initialWelcome == false
        // The key is the whole condition, so a scan starts each time it turns true. The inner
        // check skips the run made when the key turns false.
        LaunchedEffect(
            canNavigate && screen == Screen.CONNECT && state.current == null && !state.connecting,
        ) {
            if (canNavigate && screen == Screen.CONNECT && state.current == null && !state.connecting) {
                vm.scan()
            }
        }
        // Refrescar la lista de dispositivos mientras está a la vista.
        LaunchedEffect(
            canNavigate && (screen == Screen.CONNECT || screen == Screen.DEVICES || sheet == Sheet.DEVICES),
        ) {
            if (canNavigate && (
                screen == Screen.CONNECT ||
                    screen == Screen.DEVICES ||
                    sheet == Sheet.DEVICES
                )
            ) {
                vm.refreshDevices()
            }
        }
        // SSID actual (solo en Conectar, con el permiso concedido y la ubicación encendida).
        val wifiName =
            if (canNavigate && screen == Screen.CONNECT && locationGranted && locationEnabled) {
                // Remembered only while this branch is composed. Leaving Connect drops the
                // collection, and the value is null until the first emission.
                val flow = remember { wifiNames(applicationContext) }
                flow.collectAsState(null).value
            } else {
                null
            }
        val wifi = WifiStatus(
            ssid = wifiName,
            locationDenied = !locationGranted,
            action = when {
                // Permission is resolved before the location switch, because the switch is useless
                // without the permission.
                locationGranted && locationEnabled -> null
                locationGranted -> "Activar ubicación"
                locationInSettings -> "Abrir ajustes de Android"
                else -> "Permitir ubicación"
            },
            onAction = {
                if (!locationGranted && locationInSettings) {
                    startActivity(
                        Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", packageName, null),
                        ),
                    )
                } else if (!locationGranted) {
                    requestLocation.launch(wifiLocationPermissions)
                } else if (!locationEnabled) {
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
            },
        )

        fun goBack() {
            when {
                // Order matters: close the sheet first, then pop a screen, then from a root with a
                // device go to the remote. Otherwise nothing happens.
                sheet != null -> sheet = null
                stack.size > 1 -> stack = ArrayList(stack.dropLast(1))
                state.current != null -> openRoot(Screen.REMOTE)
            }
        }

        // Back del sistema solo cuando hay algo que cerrar
        BackHandler(enabled = canNavigate && (sheet != null || stack.size > 1 || (screen == Screen.CONNECT && state.current != null))) {
            goBack()
        }

        // Compose Material 3 reactivo al mismo acento/tema que el resto de la app.
        val baseScheme = if (light) lightColorScheme() else darkColorScheme()
        // Only these slots follow the app colors; the rest keep the Material defaults for light or
        // dark.
        val materialScheme = baseScheme.copy(
            primary = visibleColors.accent,
            onPrimary = visibleColors.onAccent,
            background = visibleColors.bg,
            onBackground = visibleColors.text,
            surface = visibleColors.surface,
            onSurface = visibleColors.text,
        )

        // Contenido de la app con los colores visibles.
        MaterialTheme(colorScheme = materialScheme) {
            AppContent(
                vm = vm,
                colors = visibleColors,
                initialWelcome = initialWelcome,
                screen = screen,
                sheet = sheet,
                stack = stack,
                state = state,
                colorsFor = { colorsFor(it) },
                wifi = wifi,
                notice = animatedNotice,
                onOpen = { open(it) },
                onOpenRoot = { openRoot(it) },
                onSheet = { sheet = it },
                onBack = { goBack() },
            )
        }
    }
}
