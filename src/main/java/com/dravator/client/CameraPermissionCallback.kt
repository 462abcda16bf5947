package com.dravator.client

/**
 * Forwards the permission result map unchanged to the image-capture action.
 */
internal class CameraPermissionCallback(val callback: ImageCapturePermissionAction) : Function1<Map<String, Boolean>, Unit> {
    override fun invoke(permissions: Map<String, Boolean>) {
        callback(permissions)
    }
}
