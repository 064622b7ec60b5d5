/*
 * Moves old WebView localStorage settings into DataStore. importOnce checks the migrated flag,
 * gets a name-to-value map of tp_ entries from readLocalStorage, and writes missing string and
 * boolean keys plus the flag in one edit. readLocalStorage reads a temporary copy of the WebView's
 * LevelDB folder and uses decode to turn the raw key and value bytes into text.
 */
package com.solrelin.tpcontrol.data

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.edit
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import org.iq80.leveldb.Options
import org.iq80.leveldb.impl.Iq80DBFactory

/**
 * Importa una sola vez a DataStore los ajustes que quedaron en el localStorage
 * del WebView, aceptando los nombres _v2 y _v11 y sin pisar valores que ya existan.
 */
object LegacyPreferences {

    suspend fun importOnce(context: Context) {
        withContext(Dispatchers.IO) {
            val dataStore = context.dataStore
            // Once the flag is set, later calls return before reading any files.
            if (dataStore.data.first()[PrefsKeys.migrated] == true) return@withContext

            val legacy = try {
                readLocalStorage(context)
            } catch (error: Exception) {
                // Returning here leaves migrated unset, so the next call tries again; a failed
                // check inside readLocalStorage also ends up here.
                Log.w("LegacyPreferences", "No se pudieron importar los ajustes anteriores", error)
                return@withContext
            }

            dataStore.edit { prefs ->
                val strings = listOf(
                    PrefsKeys.decoIp,
                    PrefsKeys.decoMac,
                    PrefsKeys.decoList,
                    PrefsKeys.rokuIp,
                    PrefsKeys.rokuName,
                    PrefsKeys.rokuList,
                    PrefsKeys.decoAlias,
                    PrefsKeys.theme,
                    PrefsKeys.accent,
                    PrefsKeys.layout,
                    PrefsKeys.devType,
                    PrefsKeys.appChannels
                )
                strings.forEach { key ->
                    val oldName = key.name
                    // Falls back to the older suffix, so tp_theme_v2 is also looked up as
                    // tp_theme_v11.
                    val legacyName = oldName.replace("_v2", "_v11")
                    val value = legacy[oldName] ?: legacy[legacyName]
                    // A value already in DataStore is never replaced.
                    if (value != null && prefs[key] == null) prefs[key] = value
                }

                // The legacy names are given separately because vibration's old entry is
                // tp_haptic_v2, not its own key name.
                val booleans = mapOf(
                    PrefsKeys.welcomed to "tp_welcomed_v2",
                    PrefsKeys.vibration to "tp_haptic_v2",
                    PrefsKeys.wakeLock to "tp_wakelock_v2",
                    PrefsKeys.autoRemote to "tp_autoremote_v2"
                )
                booleans.forEach { (key, legacyName) ->
                    val value = legacy[legacyName] ?: return@forEach
                    // Only "1" and "true" count as true, and any other stored text becomes false.
                    if (prefs[key] == null) prefs[key] = value == "1" || value == "true"
                }
                // This is set even when nothing was found, so the scan is not repeated.
                prefs[PrefsKeys.migrated] = true
            }
        }
    }

    @Throws(IOException::class)
    internal fun readLocalStorage(context: Context): Map<String, String> {
        val dataDir = context.applicationInfo.dataDir
        val webViewDir = File(dataDir, "app_webview")
        // Checks app_webview/Default before app_webview itself, and a folder counts only if it
        // holds a CURRENT file.
        val candidates = listOf(File(webViewDir, "Default"), webViewDir)
        val source = candidates
            .map { File(it, "Local Storage/leveldb") }
            .firstOrNull { File(it, "CURRENT").isFile } ?: return emptyMap()

        val copy = File.createTempFile("tp-local-storage-", ".tmp", context.cacheDir)
        // Deleting the temp file frees its unique name so a directory can take it.
        copy.delete()
        copy.mkdir()
        try {
            source.copyRecursively(copy, overwrite = true)
            // Las tablas .ldb se renombran a .sst para que iq80 las pueda abrir.
            copy.listFiles()?.filter { it.extension == "ldb" }.orEmpty().forEach { table ->
                val sstable = File(copy, table.nameWithoutExtension + ".sst")
                check(sstable.exists() || table.renameTo(sstable)) {
                    "No se pudo preparar ${table.name}"
                }
            }

            System.setProperty("leveldb.mmap", "false")
            val values = linkedMapOf<String, String>()
            Iq80DBFactory.factory.open(copy, Options().createIfMissing(false)).use { db ->
                db.iterator().use { iterator ->
                    iterator.seekToFirst()
                    while (iterator.hasNext()) {
                        val entry = iterator.next()
                        val key = entry.key
                        // Each key holds origin bytes, then a zero byte, then the encoded name.
                        // Keys with no zero byte or an empty origin are skipped.
                        val separator = key.indexOf(0.toByte())
                        if (separator <= 0) continue
                        val origin = key.decodeToString(0, separator)
                        if (origin != "_file://" && !origin.startsWith(
                                "_file:///android_asset/"
                            )
                        ) {
                            continue
                        }
                        val name = decode(entry.key, separator + 1) ?: continue
                        if (!name.startsWith("tp_")) continue
                        // A later duplicate overwrites an earlier one, and a value that cannot be
                        // decoded skips the entry instead of storing null.
                        values[name] = decode(entry.value, 0) ?: continue
                    }
                }
            }
            return values
        } finally {
            // Removes the copy whether or not reading succeeded.
            copy.deleteRecursively()
        }
    }

    private fun decode(data: ByteArray, start: Int): String? {
        if (start >= data.size) return null
        // The first byte marks the encoding: 0 means UTF-16LE and 1 means Latin-1. For example,
        // the bytes 1,'t','p' give "tp", and any other marker gives null.
        val charset = when (data[start].toInt()) {
            0 -> Charsets.UTF_16LE
            1 -> Charsets.ISO_8859_1
            else -> return null
        }
        return String(data, start + 1, data.size - start - 1, charset)
    }
}
