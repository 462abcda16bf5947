package com.dravator.client

/**
 * Forwards the permission result map unchanged to the video-capture action.
 */
internal class MultiPermissionCallback(val callback: VideoCapturePermissionAction) : Function1<Map<String, Boolean>, Unit> {
    override fun invoke(p1: Map<String, Boolean>) {
        callback(p1)
    }
}
