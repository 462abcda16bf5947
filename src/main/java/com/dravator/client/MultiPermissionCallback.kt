package com.dravator.client

/**
 * Forwards the permission result map unchanged to the video-capture action.
 */
internal class MultiPermissionCallback(val callback: VideoCapturePermissionAction) : Function1<Map<String, Boolean>, Unit> {
    override fun invoke(permissions: Map<String, Boolean>) {
        callback(permissions)
    }
}
