/*
 * Hands out the activity's default ViewModel factory as a no-argument function, read anew on each
 * call.
 */
package com.solrelin.tpcontrol

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryLambda(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
