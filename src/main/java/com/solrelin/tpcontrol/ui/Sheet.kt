/*
 * Lists three sheets, each with a fixed Spanish title.
 */
package com.solrelin.tpcontrol.ui

enum class Sheet(val title: String) {
    DEVICES("Cambiar dispositivo"), APPS("Aplicaciones y Canales"), KEYBOARD("Escribir en la TV")
}
