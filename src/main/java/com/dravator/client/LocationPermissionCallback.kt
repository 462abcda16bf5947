package com.dravator.client

/**
 * The location action: the permission result map, as FileChooserHelper passes it.
 */
typealias LocationPermissionGranted = (Map<*, *>) -> Unit

/**
 * Forwards the permission result map unchanged to the location action.
 */
class LocationPermissionCallback(val callback: LocationPermissionGranted) : Function1<Map<String, Boolean>, Unit> {
    override fun invoke(permissions: Map<String, Boolean>) {
        callback(permissions)
    }
}
