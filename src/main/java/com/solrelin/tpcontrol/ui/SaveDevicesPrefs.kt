/*
 * Writes the decoder list, Roku list and alias map into one preferences edit, then, if a device is
 * selected, records its kind and address.
 */
package com.solrelin.tpcontrol.ui

import androidx.datastore.preferences.core.MutablePreferences

import com.solrelin.tpcontrol.data.DecoderDevice
import com.solrelin.tpcontrol.data.Prefs
import com.solrelin.tpcontrol.data.PrefsKeys
import com.solrelin.tpcontrol.data.RokuDevice

fun saveDevicesPrefs(
    preferences: MutablePreferences,
    decoders: List<Device>,
    rokus: List<Device>,
    aliases: Map<String, String>,
    selected: Device?,
) {
    // Decoders keep ip, mac and name; any rokuId is not stored.
    preferences[PrefsKeys.decoList] = Prefs.encodeDecoders(decoders.map { DecoderDevice(it.ip, it.mac, it.name) })
    // Rokus keep ip, name and rokuId; mac is not stored.
    preferences[PrefsKeys.rokuList] = Prefs.encodeRokus(rokus.map { RokuDevice(it.ip, it.name, it.rokuId) })
    preferences[PrefsKeys.decoAlias] = Prefs.encodeAliases(aliases)
    // With no selection, the selection keys keep whatever they held before.
    selected?.let { device ->
        preferences[PrefsKeys.devType] = device.kind.key
        // Only the selected kind's keys are written, so the other kind's stored ip, mac or name is
        // left unchanged.
        if (device.kind == DeviceKind.ROKU) {
            preferences[PrefsKeys.rokuIp] = device.ip
            preferences[PrefsKeys.rokuName] = device.name
        } else {
            preferences[PrefsKeys.decoIp] = device.ip
            preferences[PrefsKeys.decoMac] = device.mac
        }
    }
}
