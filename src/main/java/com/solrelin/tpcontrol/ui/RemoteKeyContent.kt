/*
 * Holds composable content for remote keys, here a plus sign drawn with Label.
 */
package com.solrelin.tpcontrol.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

internal object RemoteKeyContent {
  val plus: @Composable BoxScope.() -> Unit = { Label("+", 14) }
}
