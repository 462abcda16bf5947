/*
 * Serves web page file inputs and geolocation prompts for a fragment. handleFileChooser picks a
 * path from the chooser params: capture requests go to camera or camera-and-audio permission
 * actions, everything else to a chooser permission action. Once permissions come back, those
 * actions build files and intents here, store a result listener on the fragment and launch its
 * launcher. A refusal, a cancel or an unsupported capture type answers the web callback with null
 * through notifyFileChooserCancelled. requestLocationPermission follows the same
 * request-then-answer pattern for geolocation.
 */
package com.dravator.client

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.dravator.client.ui.fragment.AbsBaseFragment
import com.dravator.client.ui.fragment.AbsBaseFragmentKt
import com.dravator.zxing.PermissionApplyInformDialog
import java.io.File

object FileChooserHelper {

    @JvmStatic
    fun handleFileChooser(
        fragment: AbsBaseFragment,
        callback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
        if (fileChooserParams?.isCaptureEnabled == true) {
            var acceptType = ""
            if (fileChooserParams.acceptTypes.isNotEmpty()) {
                acceptType = fileChooserParams.acceptTypes[0]
            }
            if (acceptType.isEmpty()) {
                notifyFileChooserCancelled(callback)
                return
            }
            // "image" is tested before "video", so a type containing both words takes the photo
            // path.
            if (acceptType.contains("image")) {
                PermissionRequester.requestCameraPermission(
                    fragment,
                    ImageCapturePermissionAction(callback, fragment)
                )
                return
            }
            if (acceptType.contains("video")) {
                // Recording video asks for audio permission as well as camera permission.
                PermissionRequester.requestAudioAndCameraPermission(
                    fragment,
                    VideoCapturePermissionAction(callback, fragment)
                )
                return
            }
            notifyFileChooserCancelled(callback)
            return
        }

        // Multiple selection is allowed only in MODE_OPEN_MULTIPLE. A null params object means
        // single selection.
        val canSelectMultiple = fileChooserParams != null && (fileChooserParams.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE)
        // Reached when capture is off or params are null; with null params no accept types are
        // known, so the chooser allows any type.
        val acceptTypes = fileChooserParams?.acceptTypes
        if (acceptTypes != null) {
            val tempAcceptTypes = ArrayList<String>(acceptTypes.size)
            for (acceptType in acceptTypes) {
                // An extension-style type such as ".png" is passed on as its MIME type, "image/png";
                // an unknown extension as any type.
                tempAcceptTypes.add(if (!acceptType.startsWith(".")) acceptType
                    else MimeTypeMap.getSingleton().getMimeTypeFromExtension(acceptType.substring(1)) ?: "*/*")
            }
            if ((tempAcceptTypes.size == 1) && (tempAcceptTypes[0].contains("image")
                        || tempAcceptTypes[0].contains("video"))
            ) {
                PermissionRequester.requestFileChooserPermission(
                    fragment,
                    FileChooserPermissionAction(
                        callback, fragment, canSelectMultiple, arrayOf(tempAcceptTypes[0])
                    )
                )
            } else {
                PermissionRequester.requestFileChooserPermission(
                    fragment,
                    FileChooserPermissionAction(
                        callback, fragment, canSelectMultiple, tempAcceptTypes.toTypedArray()
                    )
                )
            }
        } else {
            PermissionRequester.requestFileChooserPermission(
                fragment, FileChooserPermissionAction(
                    callback, fragment, canSelectMultiple, null
                )
            )
        }
    }

    @JvmStatic
    internal fun createImageFileUri(context: Context): Uri {
        // On Android 10 and later the app-specific pictures folder is used, which needs no storage
        // permission; earlier versions use a folder in shared external storage.
        val imagePath: String?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            imagePath = file?.path
        } else {
            imagePath =
                Environment.getExternalStorageDirectory().toString() + File.separator + "WebTakeImageProvider" + File.separator
        }
        val imageStorageDir: File? = imagePath?.let { File(it) }
        imageStorageDir?.mkdirs()
        // The millisecond timestamp keeps names distinct between captures, giving names of the
        // form img_<millis>.png.
        val file = File(imageStorageDir, "img_${System.currentTimeMillis()}" + ".png")
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                context,
                context.applicationContext.packageName + ".WebTakeImageProvider",
                file
            )
        } else {
            Uri.fromFile(file)
        }
    }

    @JvmStatic
    internal fun createVideoFileUri(context: Context): Uri {
        // Same layout as createImageFileUri, but using the movies folder on Android 10 and later
        // and .mp4 names, with the same fallback folder and provider authority below that.
        val videoPath: String?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val file = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
            videoPath = file?.path
        } else {
            videoPath =
                Environment.getExternalStorageDirectory().toString() + File.separator + "WebTakeImageProvider" + File.separator
        }
        val videoStorageDir: File? = videoPath?.let { File(it) }
        videoStorageDir?.mkdirs()
        val file = File(videoStorageDir, "video_${System.currentTimeMillis()}" + ".mp4")
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                context,
                context.applicationContext.packageName + ".WebTakeImageProvider",
                file
            )
        } else {
            Uri.fromFile(file)
        }
    }

    @JvmStatic
    internal fun createImageCaptureIntent(uri: Uri): Intent {
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE).also {
            it.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            // The grant flags give the capture app access to the content URI it writes to.
            it.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        }
    }

    @JvmStatic
    internal fun createVideoCaptureIntent(uri: Uri): Intent {
        return Intent(MediaStore.ACTION_VIDEO_CAPTURE).also {
            it.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            it.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        }
    }

    @JvmStatic
    internal fun createFileChooserIntent(acceptType: Array<String>?, multiple: Boolean): Intent {
        return Intent(Intent.ACTION_GET_CONTENT).also {
            it.addCategory(Intent.CATEGORY_OPENABLE)
            it.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
            it.type = "*/*"
            if (!acceptType.isNullOrEmpty()) {
                it.putExtra(Intent.EXTRA_MIME_TYPES, acceptType)
            }
        }
    }

    @JvmStatic
    internal fun notifyFileChooserCancelled(callback: ValueCallback<Array<Uri>>?) {
        callback?.onReceiveValue(null)
    }

    @JvmStatic
    fun requestLocationPermission(
        fragment: AbsBaseFragmentKt,
        origin: String,
        callback: GeolocationPermissionsCallback,
        refuseCb: () -> Unit,
    ) {
        // The explanatory dialog appears only if fine or coarse location is missing, yet the
        // permission request below runs in both cases, and the dialog is closed when results
        // arrive.
        var locationPermissionDialog: PermissionApplyInformDialog? = null
        if (ActivityCompat.checkSelfPermission(
                fragment.requireContext(), Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                fragment.requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            locationPermissionDialog = PermissionApplyInformDialog(
                fragment.requireContext(), "应用权限使用说明", "应用获取您的位置权限用于获取定位信息"
            ).also {
                it.show()
            }
        }

        PermissionRequester.requestLocationPermission(fragment, object : (Map<*, *>) -> Unit {
            override fun invoke(permissions: Map<*, *>) {
                locationPermissionDialog?.dismiss()
                // Any refused permission denies geolocation for origin and calls refuseCb;
                // otherwise it is granted, with the last argument false so the grant is not
                // retained.
                if (permissions.containsValue(false)) {
                    callback.invoke(origin, false, false)
                    refuseCb.invoke()
                } else {
                    callback.invoke(origin, true, false)
                }
            }
        })
    }
}
