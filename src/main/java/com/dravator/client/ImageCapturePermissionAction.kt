/*
 * Once camera permission results arrive, cancels on any refusal; otherwise it creates an image
 * file URI, launches a capture intent aimed at it and registers PhotoCaptureResultListener.
 */
package com.dravator.client

import android.net.Uri
import com.tencent.smtt.sdk.ValueCallback
import com.dravator.client.ui.fragment.AbsBaseFragment

internal class ImageCapturePermissionAction(
    private val callback: ValueCallback<Array<Uri>>?,
    private val fragment: AbsBaseFragment
) : (Map<*, *>) -> Unit {
    override fun invoke(permissions: Map<*, *>) {
        if (permissions.containsValue(false)) {
            FileChooserHelper.notifyFileChooserCancelled(callback)
        } else {
            // The URI is made before launch because the camera writes into it and the listener
            // must return that same URI.
            val uri = FileChooserHelper.createImageFileUri(fragment.requireContext())
            val intent = FileChooserHelper.createImageCaptureIntent(uri)
            fragment.takePictureBack = PhotoCaptureResultListener(callback, uri)
            fragment.takePictureLauncher.launch(intent)
        }
    }
}
