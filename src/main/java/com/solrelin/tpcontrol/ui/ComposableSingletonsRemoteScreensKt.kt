package com.solrelin.tpcontrol.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

internal object ComposableSingletonsRemoteScreensKt {
  /**
   * Kept in an object so every use shares one lambda instance.
   */
  val lambda1: @Composable BoxScope.() -> Unit = { Label("+", 14) }
}
