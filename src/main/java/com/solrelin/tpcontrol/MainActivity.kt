/*
 * Hosts a Compose UI that follows the RemoteViewModel's state flow and keeps its own navigation as
 * a saveable back stack of screens plus one optional sheet. App() reads that state and derives
 * colors from the theme, accent and optional dynamic scheme, then swaps in a reference style for
 * some screens. It passes the state holders to the app*Effect functions and AppContent, which move
 * navigation through the companion helpers. The location permission and location-enabled flags are
 * Compose state on the activity, re-read on create, on resume and after the permission dialog, so
 * the WiFi status recomputes. The companion's stack changes assign a new ArrayList instead of
 * editing the current one.
 */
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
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
import androidx.lifecycle.ViewModelLazy
import com.solrelin.tpcontrol.net.wifiNames
import com.solrelin.tpcontrol.ui.Accent
import com.solrelin.tpcontrol.ui.AppColors
import com.solrelin.tpcontrol.ui.RemoteLayout
import com.solrelin.tpcontrol.ui.RemoteState
import com.solrelin.tpcontrol.ui.RemoteViewModel
import com.solrelin.tpcontrol.ui.Screen
import com.solrelin.tpcontrol.ui.Sheet
import com.solrelin.tpcontrol.ui.Theme
import com.solrelin.tpcontrol.ui.appColors
import com.solrelin.tpcontrol.ui.WifiLocationPermissions
import com.solrelin.tpcontrol.ui.referenceStyle
import com.solrelin.tpcontrol.ui.WifiStatus

class MainActivity : ComponentActivity() {
    /**
     * Created lazily on first access, which happens when App() first collects its state.
     */
    val vm: RemoteViewModel by ViewModelLazy(
        RemoteViewModel::class, ViewModelStoreLambda(this), ViewModelFactoryLambda(this), CreationExtrasLambda(null, this),
    )
    /**
     * Both flags are snapshot state, so any change made by refreshLocation recomposes the parts of
     * App() that read them, such as the WiFi action label and the SSID collection.
     */
    private var locationGranted by mutableStateOf(false)
    private var locationEnabled by mutableStateOf(false)

    /**
     * Checks only ACCESS_FINE_LOCATION plus whether location is on system-wide. It runs from
     * onCreate, onResume and the permission result callback, so the flags reflect changes made in
     * the settings screens that the WiFi action opens.
     */
    fun refreshLocation() {
        locationGranted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED
        locationEnabled = LocationManagerCompat.isLocationEnabled(
            getSystemService(LocationManager::class.java),
        )
    }

    override fun onResume() {
        super.onResume()
        // Returning from the app details or location settings screens resumes the activity, and
        // this re-read is what picks up a newly granted permission or enabled location.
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
        // Keeps the State object itself as well as its value, because the effects and companion
        // helpers take State<RemoteState> and read the value when they run, not when they were
        // launched.
        val remoteState = vm.state.collectAsState()
        val state by remoteState
        val configuration = LocalConfiguration.current
        // Keyed on configuration as well, so a configuration change rebuilds the scheme. Dynamic
        // colors need Android 12 (S) or later, and any theme other than LIGHT gets the dark
        // dynamic scheme.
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
        val stackState = rememberSaveable {
            mutableStateOf(
                arrayListOf(
                    if (state.current != null && (state.autoRemote || state.restored)) Screen.REMOTE else Screen.CONNECT,
                ),
            )
        }
        val stack by stackState
        // Never empty, because goBack pops only when the size is above 1 and openRoot always
        // leaves exactly one entry.
        val screen = stack.last()
        val sheetState = rememberSaveable { mutableStateOf<Sheet?>(null) }
        val sheet by sheetState
        // La bienvenida se decide una sola vez, cuando el estado está listo; hasta entonces es null.
        val initialWelcomeState = rememberSaveable { mutableStateOf<Boolean?>(null) }
        val initialWelcome by initialWelcomeState

        // En oscuro sin colores dinámicos se usa el estilo de referencia; si no, los colores base.
        val reference = if (state.theme == Theme.DARK && dynamicScheme == null) {
            colors.referenceStyle(state.accent == Accent.MONO)
        } else {
            colors
        }
        // A null or false welcome flag falls through to colorsFor. For example, DARK with no
        // dynamic scheme on REMOTE with a non-grid layout gives the base colors.
        val visibleColors = if (initialWelcome == true) reference else colorsFor(reference, colors, remoteState, screen)

        // Texto del aviso mostrado
        val animatedNotice = remember { mutableStateOf<String?>(null) }

        // Permiso de ubicación: el mundo WiFi exige el permiso y la ubicación encendida, si no
        // Android no expone el SSID. Si ya se negó una vez y no se puede volver a preguntar, el
        // botón lleva a los ajustes de la app.
        val seenConnection = remember { mutableIntStateOf(state.connectionCount) }
        var locationInSettings by rememberSaveable { mutableStateOf(false) }
        val requestLocation = rememberLauncherForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
        ) {
            refreshLocation()
            // Evaluated after the dialog returns. A denial with no rationale available is taken to
            // mean the dialog can no longer be shown, so the next tap opens the app settings
            // instead.
            locationInSettings = !locationGranted && !shouldShowRequestPermissionRationale(
                Manifest.permission.ACCESS_FINE_LOCATION,
            )
        }

        // Restarts whenever state.ready changes and hands over the welcome holder, which stays
        // null until it is decided.
        LaunchedEffect(state.ready) { appWelcomeEffect(remoteState, initialWelcomeState) }
        // Una conexión nueva lleva al mando.
        LaunchedEffect(state.connectionCount) { appConnectionEffect(remoteState, seenConnection, stackState, sheetState) }
        // Sin dispositivo ni conexión en curso se vuelve a Conectar.
        LaunchedEffect(state.ready, state.current, state.connecting) { appRootEffect(remoteState, stackState, sheetState) }
        LaunchedEffect(state.notice) { appNoticeEffect(this@MainActivity, remoteState, animatedNotice) }

        // Colores e iconos de las barras del sistema, y pantalla encendida según wakeLock
        SideEffect {
            // SideEffect runs after every successful recomposition, so the bars and the
            // keep-screen-on flag track visibleColors and wakeLock without extra keys.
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
        // The key is the whole condition; the view model scans automatically only once.
        LaunchedEffect(
            canNavigate && screen == Screen.CONNECT && state.current == null && !state.connecting,
        ) {
            appScanEffect(this@MainActivity, canNavigate && screen == Screen.CONNECT && state.current == null && !state.connecting)
        }
        // Refrescar la lista de dispositivos mientras está a la vista.
        LaunchedEffect(
            canNavigate && (screen == Screen.CONNECT || screen == Screen.DEVICES || sheet == Sheet.DEVICES),
        ) {
            appViewingDevicesEffect(
                this@MainActivity,
                canNavigate && (
                    screen == Screen.CONNECT ||
                        screen == Screen.DEVICES ||
                        sheet == Sheet.DEVICES
                    ),
            )
        }
        // SSID actual (solo en Conectar, con el permiso concedido y la ubicación encendida).
        val wifiName =
            if (canNavigate && screen == Screen.CONNECT && locationGranted && locationEnabled) {
                val flow = remember { wifiNames(applicationContext) }
                flow.collectAsState(null).value
            } else {
                null
            }
        val wifi = WifiStatus(
            name = wifiName,
            needsPermission = !locationGranted,
            actionLabel = when {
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
                    requestLocation.launch(WifiLocationPermissions)
                } else if (!locationEnabled) {
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
            },
        )

        // Back del sistema solo cuando hay algo que cerrar
        BackHandler(enabled = canNavigate && (sheet != null || stack.size > 1 || (screen == Screen.CONNECT && state.current != null))) {
            goBack(sheetState, stackState, remoteState)
        }

        // Compose Material 3 reactivo al mismo acento/tema que el resto de la app.
        val baseScheme = if (light) lightColorScheme() else darkColorScheme()
        // Only these six roles follow the app colors; every other role keeps the default light or
        // dark Material value.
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
            // The trailing () invokes whatever AppContent returns, inside this MaterialTheme.
            AppContent(
                visibleColors,
                this,
                initialWelcomeState,
                screen,
                sheetState,
                stackState,
                remoteState,
                reference,
                colors,
                wifi,
                animatedNotice,
            )()
        }
    }

    /** Holders and navigation over the MutableState values that App() keeps; the App* parts call these. */
    companion object {
        fun appState(state: State<RemoteState>): RemoteState = state.value
        fun appStack(stack: MutableState<ArrayList<Screen>>): ArrayList<Screen> = stack.value
        fun appSeenConnection(seen: MutableIntState): Int = seen.intValue
        fun setAppSeenConnection(seen: MutableIntState, value: Int) { seen.intValue = value }
        fun appInitialWelcome(welcome: MutableState<Boolean?>): Boolean? = welcome.value
        fun setAppInitialWelcome(welcome: MutableState<Boolean?>, value: Boolean?) { welcome.value = value }
        fun setAppAnimatedNotice(notice: MutableState<String?>, value: String?) { notice.value = value }
        fun setSheet(sheet: MutableState<Sheet?>, value: Sheet?) { sheet.value = value }

        /**
         * Pushing the screen already on top does nothing, so the same screen never appears twice
         * in a row. A new list is assigned because changing the current list in place would not
         * set the state's value.
         */
        fun open(stack: MutableState<ArrayList<Screen>>, target: Screen) {
            if (stack.value.last() != target) stack.value = ArrayList(stack.value + target)
        }

        /**
         * Replaces the whole history and also closes any sheet, so the target becomes the only
         * screen.
         */
        fun openRoot(stack: MutableState<ArrayList<Screen>>, sheet: MutableState<Sheet?>, target: Screen) {
            stack.value = arrayListOf(target)
            sheet.value = null
        }

        // La referencia solo estiliza Conectar y el mando en cuadrícula; el resto usa los colores base.
        fun colorsFor(reference: AppColors, colors: AppColors, state: State<RemoteState>, target: Screen): AppColors {
            return when (target) {
                Screen.CONNECT,
                Screen.REMOTE -> if (target == Screen.CONNECT || state.value.layout == RemoteLayout.GRID) reference else colors
                else -> colors
            }
        }

        /**
         * Steps are tried in order and only the first that applies runs. For example, with
         * [CONNECT, DEVICES] and a sheet open, the first back closes the sheet and the second
         * leaves [CONNECT]. With one screen, no sheet and no current device, nothing changes.
         */
        fun goBack(sheet: MutableState<Sheet?>, stack: MutableState<ArrayList<Screen>>, state: State<RemoteState>) {
            when {
                sheet.value != null -> sheet.value = null
                stack.value.size > 1 -> stack.value = ArrayList(stack.value.dropLast(1))
                state.value.current != null -> openRoot(stack, sheet, Screen.REMOTE)
            }
        }
    }
}
