/*
 * Turns a chooser result into URIs for the web callback: a null result intent means cancel, and
 * the result code is not consulted.
 */
package com.dravator.client

import android.net.Uri
import androidx.activity.result.ActivityResult
import com.tencent.smtt.sdk.ValueCallback

internal class FileChooserResultListener(private val callback: ValueCallback<Array<Uri>>?) :
    (ActivityResult) -> Unit {
    override fun invoke(activityResult: ActivityResult) {
        if (activityResult.data != null) {
            var chooserUris = arrayOf<Uri>()
            try {
                // A single pick arrives as dataString and takes precedence; several picks arrive
                // as clipData, which gives one URI per item.
                if (activityResult.data!!.dataString != null) {
                    chooserUris = arrayOf(Uri.parse(activityResult.data!!.dataString))
                } else if (activityResult.data!!.clipData != null) {
                    val clipData = activityResult.data!!.clipData
                    if (clipData != null) {
                        chooserUris = Array(clipData.itemCount) { index ->
                            clipData.getItemAt(index).uri
                        }
                    }
                }
            } catch (_: Exception) {
            }
            // If neither is set, or reading them throws, an empty array rather than null is
            // delivered.
            callback?.onReceiveValue(chooserUris)
        } else {
            FileChooserHelper.notifyFileChooserCancelled(callback)
        }
    }
}
