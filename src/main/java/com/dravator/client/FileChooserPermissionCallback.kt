/*
 * Wraps an action as a function of the permission-result map and passes each map to it unchanged.
 */
package com.dravator.client

internal class FileChooserPermissionCallback(val callback: FileChooserPermissionAction) : Function1<Map<String, Boolean>, Unit> {
    override fun invoke(permissions: Map<String, Boolean>) {
        callback(permissions)
    }
}
