/*
 * Drives MainActivity's web view the way a page would, through Robolectric shadows. The platform
 * view is created over the Flutter dart executor, and the WebView is found in its view tree. The
 * view's WebChromeClient is then given built file-chooser and geolocation requests. Each test
 * plays the system side: it grants or denies permissions and feeds back an activity result, then
 * checks what reached the page callback through chosen and answered. The main looper is idled
 * after each step so posted work runs before the assertions. FileProvider's static root cache is
 * cleared for each instance so capture URIs point into this test's folders.
 */
package com.dravator.client

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.core.content.FileProvider

import com.dravator.zxing.PermissionApplyInformDialog

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class FileChooserTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets a freshly set up
     * activity, and the fields below all depend on it.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val web: WebView
    /** What the page's file input received: null until answered, then the URIs (or null: cancelled). */
    private var chosen: Array<Uri>? = null
    /**
     * Tells a null answer (cancel or denial) apart from no answer at all, which chosen alone
     * cannot show.
     */
    private var answered = false

    init {
        // FileProvider keeps its roots in a static cache: drop the ones made with an earlier test's folders
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        // Asks for the platform view by its registered type name, with a url argument, as the
        // Flutter side would.
        val view = main.flutterEngine.dartExecutor
            .createPlatformView("XYCloudFlutterWebView", hashMapOf("url" to "https://sample-client.example/form")).view
        // Idles first so any work posted during view creation has run; the !! fails the setup if
        // the tree holds no WebView.
        idle()
        web = find(view)!!
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Depth-first search: the view itself is checked before its children, children in index order,
     * and the first WebView found wins.
     */
    private fun find(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Grants on the application shadow, which the activity's permission checks read; a test that
     * skips this leaves the permissions ungranted.
     */
    private fun grant(vararg permissions: String) = shadowOf(main.application).grantPermissions(*permissions)

    /** The page's file input, as the WebView hands it to the page's WebChromeClient. */
    private fun choose(mode: Int, capture: Boolean, vararg types: String) {
        // Only mode, accept types and capture vary; createIntent returns a bare Intent, so the
        // action and extras checked below are built by the client itself.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = mode
            override fun getAcceptTypes() = arrayOf(*types)
            override fun isCaptureEnabled() = capture
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent(): Intent = Intent()
        }
        // The lambda stands in for the page's ValueCallback and records whatever it is given,
        // including null.
        shadowOf(web).webChromeClient.onShowFileChooser(web, { chosen = it; answered = true }, params)
        idle()
    }

    /**
     * Takes the next startActivityForResult recorded by the shadow; the .intent access fails if
     * nothing was launched.
     */
    private fun launched(): Intent = shadowOf(main).nextStartedActivityForResult.intent

    private fun answer(resultCode: Int, data: Intent?, intent: Intent) {
        // The launched intent is passed back so the shadow can match the result to the pending
        // request.
        shadowOf(main).receiveResult(intent, resultCode, data)
        idle()
    }

    @Test
    fun fileInputWithOneTypeHandsBackTheChosenFile() {
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        // Mode 0 opens a single file: '.png' is sent as MIME type image/png and multiple selection
        // is off, while mode 1 below turns it on.
        choose(0, false, ".png")
        val intent = launched()
        assertEquals(Intent.ACTION_GET_CONTENT, intent.action)
        assertArrayEquals(arrayOf("image/png"), intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
        assertFalse(intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true))
        answer(Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")), intent)
        assertArrayEquals(arrayOf(Uri.parse("content://media/1")), chosen)
    }

    @Test
    fun fileInputWithSeveralTypesHandsBackEveryChosenFile() {
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        choose(1, false, "image/*", "video/*")
        val intent = launched()
        assertArrayEquals(arrayOf("image/*", "video/*"), intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
        assertTrue(intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        // Several picks arrive as ClipData, not as data, and the page must receive them in clip
        // order.
        val clip = ClipData.newRawUri("files", Uri.parse("content://media/1")).apply { addItem(ClipData.Item(Uri.parse("content://media/2"))) }
        answer(Activity.RESULT_OK, Intent().apply { clipData = clip }, intent)
        assertArrayEquals(arrayOf(Uri.parse("content://media/1"), Uri.parse("content://media/2")), chosen)
    }

    @Test
    fun imageCaptureHandsBackTheCapturedPhoto() {
        grant(Manifest.permission.CAMERA)
        // With capture on and an image type, the camera is launched instead of a picker, writing
        // to a content URI from the app's FileProvider.
        choose(0, true, "image/*")
        val intent = launched()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.action)
        val output = intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.dravator.client.WebTakeImageProvider", output.authority)
        assertTrue(output.path!!.endsWith(".png"))
        // The camera result has no data intent, so the answer can only be the EXTRA_OUTPUT URI the
        // client chose before launching.
        answer(Activity.RESULT_OK, null, intent)
        assertArrayEquals(arrayOf(output), chosen)
    }

    @Test
    fun videoCaptureHandsBackTheRecordedVideo() {
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        choose(0, true, "video/*")
        val intent = launched()
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, intent.action)
        val output = intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertTrue(output.path!!.endsWith(".mp4"))
        answer(Activity.RESULT_OK, null, intent)
        assertArrayEquals(arrayOf(output), chosen)
    }

    @Test
    fun aDeniedPermissionAnswersNull() {
        // Nothing is granted first, so the client has to ask for CAMERA; -1 is PERMISSION_DENIED.
        choose(0, true, "image/*")
        val request = shadowOf(main).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        idle()
        assertTrue(answered)
        assertNull(chosen)
    }

    @Test
    fun aCancelledChooserAnswersNull() {
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        choose(0, false, "image/*")
        // A cancel with no data must still call back, with null, so the page's input does not wait
        // forever.
        answer(Activity.RESULT_CANCELED, null, launched())
        assertTrue(answered)
        assertNull(chosen)
    }

    /**
     * Raises the page's location prompt and expects the inform dialog while permissions are
     * requested. Every requested permission is answered with 0 or -1, and the method returns what
     * the callback allowed. retain must be false, so the choice is not kept for the origin.
     */
    private fun geolocation(granted: Boolean): Boolean? {
        var allowed: Boolean? = null
        shadowOf(web).webChromeClient.onGeolocationPermissionsShowPrompt("https://sample-client.example",
            GeolocationPermissions.Callback { _, allow, retain -> allowed = allow; assertFalse(retain) })
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is PermissionApplyInformDialog && dialog.isShowing)
        val request = shadowOf(main).lastRequestedPermission
        // Answers all requested permissions alike, whatever set the client asked for.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, request.requestedPermissions.map { if (granted) 0 else -1 }.toIntArray())
        idle()
        // The inform dialog must close on both outcomes.
        assertFalse(dialog.isShowing)
        return allowed
    }

    @Test
    fun geolocationIsAllowedWhenGranted() {
        assertEquals(true, geolocation(true))
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun geolocationIsRefusedWhenDenied() {
        assertEquals(false, geolocation(false))
        // A denial also raises a toast with this fixed text.
        assertEquals("未获得定位权限", ShadowToast.getTextOfLatestToast())
    }
}
