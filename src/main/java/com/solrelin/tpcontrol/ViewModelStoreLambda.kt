/*
 * Hands out the activity's ViewModel store as a no-argument function, read on each call.
 */
package com.solrelin.tpcontrol

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreLambda(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
