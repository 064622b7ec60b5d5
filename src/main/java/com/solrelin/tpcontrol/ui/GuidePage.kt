/*
 * Holds one guide page's title, detail, icon and permissions, which default to none.
 */
package com.solrelin.tpcontrol.ui

data class GuidePage(
    val title: String,
    val detail: String,
    val icon: Int,
    val permissions: List<String> = emptyList(),
)
