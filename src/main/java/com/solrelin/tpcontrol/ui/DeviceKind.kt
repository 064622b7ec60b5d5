package com.solrelin.tpcontrol.ui

import com.solrelin.tpcontrol.R

/** Kinds of device the app can handle. */
enum class DeviceKind(val key: String, val label: String, val icon: Int) {
    /**
     * The icon is a drawable resource ID, used alongside the label.
     */
    TOTALPLAY("totalplay", "Totalplay", R.drawable.i_deco),
    ROKU("roku", "Roku", R.drawable.i_tv),
}
