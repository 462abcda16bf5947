package com.dravator.client

/**
 * Forwards the permission result map unchanged to the file-chooser action.
 */
internal class FragmentPermissionCallback(val callback: FileChooserPermissionAction) : Function1<Map<String, Boolean>, Unit> {
    override fun invoke(p1: Map<String, Boolean>) {
        callback(p1)
    }
}
