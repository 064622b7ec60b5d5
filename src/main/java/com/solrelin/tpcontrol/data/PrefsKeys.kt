/*
 * Declares the typed DataStore keys for the app's settings, each named with a tp_ prefix.
 * LegacyPreferences reuses most of these names to find old localStorage entries, so renaming a key
 * changes what gets imported. dynamic and permissionsTutorial are never imported, and migrated
 * records a finished import.
 */
package com.solrelin.tpcontrol.data

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

object PrefsKeys {
    val decoIp = stringPreferencesKey("tp_deco_ip_v2")
    val decoMac = stringPreferencesKey("tp_deco_mac_v2")
    val decoList = stringPreferencesKey("tp_deco_list_v2")
    val rokuIp = stringPreferencesKey("tp_roku_ip_v2")
    val rokuName = stringPreferencesKey("tp_roku_name_v2")
    val rokuList = stringPreferencesKey("tp_roku_list_v2")
    val decoAlias = stringPreferencesKey("tp_deco_alias_v2")
    val theme = stringPreferencesKey("tp_theme_v2")
    val accent = stringPreferencesKey("tp_accent_v2")
    val layout = stringPreferencesKey("tp_layout_v2")
    val devType = stringPreferencesKey("tp_dev_type_v2")
    val welcomed = booleanPreferencesKey("tp_welcomed_v2")
    /**
     * Its legacy entry is read from tp_haptic_v2, not from this name.
     */
    val vibration = booleanPreferencesKey("tp_vibration_v2")
    val dynamic = booleanPreferencesKey("tp_dynamic_color")
    val wakeLock = booleanPreferencesKey("tp_wakelock_v2")
    val autoRemote = booleanPreferencesKey("tp_autoremote_v2")
    val permissionsTutorial = booleanPreferencesKey("tp_permissions_tutorial")
    val migrated = booleanPreferencesKey("tp_migrated_v2")
    val appChannels = stringPreferencesKey("tp_app_channels_v2")
}
