/*
 * Stores the chosen accent's key and, in the same edit, switches the dynamic flag off.
 */
package com.solrelin.tpcontrol.ui

import androidx.datastore.preferences.core.MutablePreferences

import com.solrelin.tpcontrol.data.PrefsKeys

fun setAccentPrefs(preferences: MutablePreferences, value: Accent) {
    preferences[PrefsKeys.accent] = value.key
    preferences[PrefsKeys.dynamic] = false
}
