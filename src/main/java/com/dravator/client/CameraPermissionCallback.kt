package com.dravator.client

/**
 * Forwards the permission result map unchanged to the image-capture action.
 */
internal class CameraPermissionCallback(val callback: ImageCapturePermissionAction) : Function1<Map<String, Boolean>, Unit> {
    override fun invoke(p1: Map<String, Boolean>) {
        callback(p1)
    }
}
