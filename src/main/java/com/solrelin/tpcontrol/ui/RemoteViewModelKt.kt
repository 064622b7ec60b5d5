package com.solrelin.tpcontrol.ui

/** Finds the entry matching [device]: by identity, then by [Device.matches], and for a Roku with an identity by the only same-named Roku, if that one has no identity. */
private fun List<Device>.matching(device: Device): Device? {
    // Empty identities are skipped here, so two blank identities never match.
    firstOrNull { it.kind == device.kind && it.identity.isNotEmpty() && it.identity.equals(device.identity, ignoreCase = true) }?.let { return it }
    firstOrNull { it.matches(device) }?.let { return it }
    if (device.kind == DeviceKind.ROKU && device.identity.isNotEmpty() && device.name != device.ip) {
        // singleOrNull yields null when two Rokus share the name, so an ambiguous name never
        // matches.
        return singleOrNull { it.kind == DeviceKind.ROKU && it.name == device.name }?.takeIf { it.identity.isEmpty() }
    }
    return null
}
