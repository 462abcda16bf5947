/*
 * Mirrors the image capture action for video: once every permission is granted it creates an .mp4
 * URI, launches a video capture intent and registers CaptureUriResultListener, and any refusal
 * cancels.
 */
package com.dravator.client

import android.net.Uri
import com.tencent.smtt.sdk.ValueCallback
import com.dravator.client.ui.fragment.AbsBaseFragment

internal class VideoCapturePermissionAction(
    private val callback: ValueCallback<Array<Uri>>?,
    private val fragment: AbsBaseFragment
) :
    (Map<*, *>) -> Unit {
    override fun invoke(permissions: Map<*, *>) {
        if (permissions.containsValue(false)) {
            FileChooserHelper.notifyFileChooserCancelled(callback)
        } else {
            val uri = FileChooserHelper.createVideoFileUri(fragment.requireContext())
            val intent = FileChooserHelper.createVideoCaptureIntent(uri)
            // As with photos, the listener holds the same URI the recorder writes to.
            fragment.takePictureBack = CaptureUriResultListener(callback, uri)
            fragment.takePictureLauncher.launch(intent)
        }
    }
}
