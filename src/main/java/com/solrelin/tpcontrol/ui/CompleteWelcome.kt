/*
 * Marks both the welcome screen and the permissions tutorial as done in the preferences.
 */
package com.solrelin.tpcontrol.ui

import androidx.datastore.preferences.core.MutablePreferences

import com.solrelin.tpcontrol.data.PrefsKeys

fun MutablePreferences.completeWelcome() {
  this[PrefsKeys.welcomed] = true
  this[PrefsKeys.permissionsTutorial] = true
}
