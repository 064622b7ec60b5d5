/*
 * Removes the saved decoder address and MAC, Roku address and name, and device type from the
 * preferences.
 */
package com.solrelin.tpcontrol.ui

import androidx.datastore.preferences.core.MutablePreferences

import com.solrelin.tpcontrol.data.PrefsKeys

fun MutablePreferences.clearConnection() {
  remove(PrefsKeys.decoIp)
  remove(PrefsKeys.decoMac)
  remove(PrefsKeys.rokuIp)
  remove(PrefsKeys.rokuName)
  remove(PrefsKeys.devType)
}
