/*
 * Hands the web chooser callback the pre-created video URI when capture succeeds, and null for any
 * other result code.
 */
package com.dravator.client

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResult
import com.tencent.smtt.sdk.ValueCallback

internal class CaptureUriResultListener(
    private val callback: ValueCallback<Array<Uri>>?,
    private val uri: Uri
) : (ActivityResult) -> Unit {
    override fun invoke(activityResult: ActivityResult) {
        if (activityResult.resultCode == Activity.RESULT_OK) {
            // The capture app writes to the URI it was given, so that URI, not the result intent,
            // is what gets returned.
            callback?.onReceiveValue(arrayOf(uri))
        } else {
            FileChooserHelper.notifyFileChooserCancelled(callback)
        }
    }
}
