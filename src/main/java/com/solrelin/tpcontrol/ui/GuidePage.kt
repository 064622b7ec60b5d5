package com.solrelin.tpcontrol.ui

/**
 * Permissions default to empty, so a page can request none.
 */
private data class GuidePage(
    val title: String,
    val detail: String,
    val icon: Int,
    val permissions: List<String> = emptyList(),
)
