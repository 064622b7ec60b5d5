package com.solrelin.tpcontrol.ui

/**
 * Acento de la UI. `mono` es el valor por defecto cuando la clave no coincide con ningún acento.
 */
enum class Accent(val key: String, val label: String, val value: Long, val foreground: Long = 0xFFFFFFFF) {
    /**
     * Foreground defaults to white; MONO and GREEN set black.
     */
    MONO("mono", "Predeterminado", 0xFFF5F5F7, 0xFF000000),
    BLUE("blue", "Azul", 0xFF5B8DEF),
    GREEN("green", "Verde", 0xFF4CAF7D, 0xFF000000),
    CORAL("coral", "Coral", 0xFFE07856),
    PURPLE("purple", "Púrpura", 0xFFBF5AF2),
    EARTH("tierra", "Tierra", 0xFFB08A5E),
    RED("red", "Rojo", 0xFFFF453A),
    ORANGE("orange", "Naranja", 0xFFFF6B00);

    companion object {
        /** Los 5 acentos de muestra. */
        val swatches = listOf(BLUE, GREEN, CORAL, PURPLE, EARTH)

        /**
         * Matches the key field, not the name, so EARTH needs "tierra"; unknown keys return MONO.
         */
        fun fromKey(key: String): Accent = entries.firstOrNull { it.key == key } ?: MONO
    }
}
