package com.solrelin.tpcontrol.ui

/** Wi-Fi connection status with an optional action. */
data class WifiStatus(
    val name: String?,
    val needsPermission: Boolean,
    val actionLabel: String?,
    val onAction: () -> Unit,
)
