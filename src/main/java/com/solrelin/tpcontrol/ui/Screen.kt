/*
 * Lists the app's screens; the ones with titles carry a Spanish heading, and the rest default to
 * an empty title.
 */
package com.solrelin.tpcontrol.ui

enum class Screen(val title: String = "") {
    CONNECT, REMOTE, SETTINGS,
    APPEARANCE("Apariencia"), DEVICES("Dispositivos"), EXPERIENCE("Experiencia"),
    HELP("Ayuda y soporte"), TUTORIAL("Tutorial"), ABOUT("Acerca de"),
}
