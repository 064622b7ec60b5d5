package com.solrelin.tpcontrol

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * The producer runs on every invoke, so its extras are rebuilt each time and never cached.
 */
class CreationExtrasLambda(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    // Falls back to the activity's default extras when no producer is given or it yields nothing
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
