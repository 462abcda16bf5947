/*
 * After the chooser permission request, cancels on any refusal, or else opens a get-content
 * chooser with the stored accept types and multiple-selection flag.
 */
package com.dravator.client

import com.tencent.smtt.sdk.ValueCallback
import com.dravator.client.ui.fragment.AbsBaseFragment
import android.net.Uri

internal class FileChooserPermissionAction(
    private val callback: ValueCallback<Array<Uri>>?,
    private val fragment: AbsBaseFragment,
    private val multiple: Boolean,
    private val paths: Array<String>?
) : (Map<*, *>) -> Unit {
    override fun invoke(permissions: Map<*, *>) {
        if (permissions.containsValue(false)) {
            FileChooserHelper.notifyFileChooserCancelled(callback)
        } else {
            val intent = FileChooserHelper.createFileChooserIntent(paths, multiple)
            // The listener is stored before launch so that the launcher's result reaches this
            // callback.
            fragment.takePictureBack = FileChooserResultListener(callback)
            fragment.takePictureLauncher.launch(intent)
        }
    }
}
