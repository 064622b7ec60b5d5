/*
 * Defines the remote layouts, each with a key, label and description, and resolves a key back to
 * its layout.
 */
package com.solrelin.tpcontrol.ui

/**
 * Visual layout of the remote.
 */
enum class RemoteLayout(
    val key: String,
    val label: String,
    val detail: String,
) {
    DEFAULT(
        key = "default",
        label = "Predeterminado",
        detail = "El diseño original.",
    ),
    MATERIAL(
        key = "material",
        label = "Material Expressive 3",
        detail = "Formas grandes, redondeadas y con color.",
    ),
    GRID(
        key = "grid",
        label = "Cuadrícula",
        detail = "Flechas separadas y botones grandes para volumen y canal.",
    );

    companion object {
        /**
         * Matches the key exactly, so "grid" gives GRID, while "Grid" or any unknown key falls
         * back to DEFAULT.
         */
        fun fromKey(key: String): RemoteLayout =
            RemoteLayout.entries.firstOrNull { it.key == key } ?: DEFAULT
    }
}
