package com.solrelin.tpcontrol.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's single preferences store; Prefs and the legacy import both read and write it. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
