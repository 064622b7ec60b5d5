/*
 * Stores device lists, decoder aliases and app channel settings as JSON strings in a Preferences
 * DataStore, with typed getters and setters built on generic string and boolean accessors. Each
 * list or map getter reads one string key and passes it to a companion parser. Each setter encodes
 * with the matching companion encoder and writes the result back under the same key. The parsers
 * return an empty list, empty map or default channels for blank or malformed input, so a read
 * before any save still succeeds. Each encoder and parser pair uses the same field names, so a
 * rename must change both sides.
 */
package com.solrelin.tpcontrol.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.solrelin.tpcontrol.net.AppChannelsMap
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject
import java.util.LinkedHashMap

class Prefs(private val context: Context) {

    private val ds: DataStore<Preferences> get() = context.dataStore

    /**
     * first() takes a single snapshot, so the call returns the current value once instead of
     * following later changes. A missing key gives the default.
     */
    suspend fun getString(key: Preferences.Key<String>, default: String = ""): String =
        ds.data.map { it[key] ?: default }.first()

    suspend fun setString(key: Preferences.Key<String>, value: String) {
        // edit runs as one DataStore transaction and suspends until the write completes.
        ds.edit { it[key] = value }
    }

    suspend fun getBoolean(key: Preferences.Key<Boolean>, default: Boolean): Boolean =
        ds.data.map { it[key] ?: default }.first()

    suspend fun setBoolean(key: Preferences.Key<Boolean>, value: Boolean) {
        ds.edit { it[key] = value }
    }

    suspend fun getDecoderList(): List<DecoderDevice> =
        parseDecoders(getString(PrefsKeys.decoList))

    suspend fun setDecoderList(list: List<DecoderDevice>) =
        setString(PrefsKeys.decoList, encodeDecoders(list))

    suspend fun getRokuList(): List<RokuDevice> =
        parseRokus(getString(PrefsKeys.rokuList))

    suspend fun setRokuList(list: List<RokuDevice>) =
        setString(PrefsKeys.rokuList, encodeRokus(list))

    suspend fun getAliases(): Map<String, String> =
        parseAliases(getString(PrefsKeys.decoAlias))

    suspend fun setAliases(map: Map<String, String>) =
        setString(PrefsKeys.decoAlias, encodeAliases(map))

    suspend fun getChannels(): AppChannels {
        return parseChannels(getString(PrefsKeys.appChannels))
    }

    suspend fun setChannels(ch: AppChannels) {
        // The four fields are written under the same AppChannelsMap keys that parseChannels reads
        // back.
        val o = JSONObject()
        o.put(AppChannelsMap.NETFLIX, ch.netflix); o.put(AppChannelsMap.PRIME, ch.prime); o.put(AppChannelsMap.APPLETV, ch.appletv); o.put(AppChannelsMap.YOUTUBE, ch.youtube)
        setString(PrefsKeys.appChannels, o.toString())
    }

    companion object {
        fun parseDecoders(json: String): List<DecoderDevice> {
            if (json.isBlank()) return emptyList()
            return try {
                val arr = JSONArray(json)
                (0 until arr.length()).mapNotNull { i ->
                    val o = arr.optJSONObject(i) ?: return@mapNotNull null
                    DecoderDevice(o.optString("ip"), o.optString("mac").uppercase(), o.optString("alias", ""))
                }.filter { it.ip.isNotBlank() && it.mac.isNotBlank() }
            } catch (_: Exception) { emptyList() }
        }

        fun encodeDecoders(list: List<DecoderDevice>): String {
            val arr = JSONArray()
            list.forEach { arr.put(JSONObject().apply { put("ip", it.ip); put("mac", it.mac); put("alias", it.alias) }) }
            return arr.toString()
        }

        /**
         * Only ip is required. Entries with a blank name or id are kept, with "" in those fields.
         */
        fun parseRokus(json: String): List<RokuDevice> {
            if (json.isBlank()) return emptyList()
            return try {
                val arr = JSONArray(json)
                (0 until arr.length()).mapNotNull { i ->
                    val o = arr.optJSONObject(i) ?: return@mapNotNull null
                    RokuDevice(o.optString("ip"), o.optString("name"), o.optString("id"))
                }.filter { it.ip.isNotBlank() }
            } catch (_: Exception) { emptyList() }
        }

        fun encodeRokus(list: List<RokuDevice>): String {
            val arr = JSONArray()
            list.forEach { arr.put(JSONObject().apply { put("ip", it.ip); put("name", it.name); put("id", it.id) }) }
            return arr.toString()
        }

        fun parseAliases(json: String): Map<String, String> {
            if (json.isBlank()) return emptyMap()
            return try {
                // A LinkedHashMap keeps the JSON key order. optString turns non-string values into
                // text.
                val o = JSONObject(json)
                val map = LinkedHashMap<String, String>()
                o.keys().forEach { k -> map[k] = o.optString(k) }
                map
            } catch (_: Exception) { emptyMap() }
        }

        fun encodeAliases(map: Map<String, String>): String {
            // An empty map encodes as "{}", which parseAliases reads back as an empty map.
            val o = JSONObject()
            map.forEach { (k, v) -> o.put(k, v) }
            return o.toString()
        }

        /**
         * Each channel uses its fixed default when its key is absent or stored as a blank string,
         * so "{}" gives all four defaults. Unparseable JSON falls back to a default AppChannels().
         */
        fun parseChannels(json: String): AppChannels {
            if (json.isBlank()) return AppChannels()
            return try {
                val o = JSONObject(json)
                AppChannels(
                    netflix = o.optString(AppChannelsMap.NETFLIX, "125").ifBlank { "125" },
                    prime = o.optString(AppChannelsMap.PRIME, "126").ifBlank { "126" },
                    appletv = o.optString(AppChannelsMap.APPLETV, "476").ifBlank { "476" },
                    youtube = o.optString(AppChannelsMap.YOUTUBE, "225").ifBlank { "225" }
                )
            } catch (_: Exception) { AppChannels() }
        }

    }
}
