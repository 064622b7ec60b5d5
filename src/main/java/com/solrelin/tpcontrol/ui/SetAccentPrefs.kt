package com.solrelin.tpcontrol.ui

import androidx.datastore.preferences.core.MutablePreferences

import com.solrelin.tpcontrol.data.PrefsKeys

fun setAccentPrefs(it: MutablePreferences, value: Accent) {
    it[PrefsKeys.accent] = value.key
    // Picking a fixed accent turns off dynamic colour.
    it[PrefsKeys.dynamic] = false
}
