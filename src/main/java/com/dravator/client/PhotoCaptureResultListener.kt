/*
 * Reports the pre-made photo URI to the web callback on RESULT_OK; any other result code, such as
 * the user backing out, sends null.
 */
package com.dravator.client

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResult
import com.tencent.smtt.sdk.ValueCallback

internal class PhotoCaptureResultListener(
    private val callback: ValueCallback<Array<Uri>>?,
    private val uri: Uri
) :
    (ActivityResult) -> Unit {
    override fun invoke(activityResult: ActivityResult) {
        if (activityResult.resultCode == Activity.RESULT_OK) {
            callback?.onReceiveValue(arrayOf(uri))
        } else {
            FileChooserHelper.notifyFileChooserCancelled(callback)
        }
    }
}
