/*
 * Pairs a target Screen with the subtitle and drawable icon id that its settings entry displays.
 */
package com.solrelin.tpcontrol.ui

internal data class SettingLink(
    val screen: Screen,
    val subtitle: String,
    val icon: Int,
)
