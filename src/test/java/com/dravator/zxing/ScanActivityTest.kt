/*
 * Runs ScanActivity under Robolectric with native graphics, so real bitmaps can be drawn,
 * compressed and decoded. start grants the camera unless told not to. A scan is fed either as a
 * built camera preview frame or as an album image served from the shadow content resolver.
 * untilDone polls the looper until the screen finishes or a toast appears. Results are read from
 * the activity's result intent under KEY_RESULT. The last tests check the configured overlay
 * colours in a drawn screenshot and ScanManager's sorting of results.
 */
package com.dravator.zxing

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.hardware.Camera
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AlertDialog

import com.dravator.client.R
import com.dravator.client.ui.activity.ScanActivity
import com.dravator.zxing.view.QRCodeScanView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Starts the screen as XYCloudManager.openScanActivity does (no extras) unless a config is given. */
    private fun start(config: ScanConfig? = null, camera: Boolean = true): ScanActivity {
        // Granted before the activity is built, so its first permission check already passes.
        if (camera) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val intent = Intent(app, ScanActivity::class.java)
        if (config != null) intent.putExtra("KEY_CONFIG", config)
        val activity = Robolectric.buildActivity(ScanActivity::class.java, intent).setup().get()
        // Advances the main looper clock by 50 ms so tasks posted with short delays during setup
        // run too; a plain idle runs only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        return activity
    }

    private fun qr(text: String, size: Int) = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)

    /**
     * At most 500 polls 10 ms apart; on timeout it returns silently and the caller's own
     * assertions report the failure.
     */
    private fun untilDone(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    /** An image the album hands back, as a content URI. */
    private fun albumImage(activity: ScanActivity, text: String?): Uri {
        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        if (text != null) {
            val matrix = qr(text, 300)
            // Dark modules become black pixels on the white 300x300 bitmap; with null text the
            // image holds no code.
            for (x in 0 until 300) for (y in 0 until 300) if (matrix[x, y]) bitmap.setPixel(x, y, Color.BLACK)
        }
        val png = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // The URI varies with the text's hashCode, which is 0 for null, so each test registers its
        // own stream.
        val uri = Uri.parse("content://media/picker/0/image/${text.hashCode()}")
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(png))
        activity.findViewById<View>(R.id.scan_album)!!.performClick()
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // The grant goes straight to the activity under request code 17, and the picker launch
        // checked below follows from it.
        activity.onRequestPermissionsResult(17, arrayOf(Manifest.permission.READ_MEDIA_IMAGES), intArrayOf(0))
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.action)
        // The picker's result carries the image URI as data, which the screen reads back from the
        // content resolver.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        return uri
    }

    @Test
    fun previewFrameWithCodeEndsTheScreenWithTheResult() {
        val activity = start()
        // Read from the scan view's private field so the callback below reaches the camera the
        // view itself opened.
        val camera = ReflectionHelpers.getField<Camera>(activity.findViewById<QRCodeScanView>(R.id.zxing_scan_view), "camera")
        val size = camera.parameters.previewSize
        // An NV21-sized frame: width*height luminance bytes plus half as much chroma, all 0xFF so
        // the picture starts white. For example, 640x480 gives 460800 bytes.
        val frame = ByteArray(size.width * size.height * 3 / 2) { 0xFF.toByte() }
        // The code is sized to the frame height and written into the top-left square of the
        // luminance plane, at byte y*width+x.
        val matrix = qr("https://sample-client.example/page", size.height)
        for (x in 0 until size.height) for (y in 0 until size.height) if (matrix[x, y]) frame[y * size.width + x] = 0
        shadowOf(camera).invokePreviewCallback(frame)
        untilDone { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("https://sample-client.example/page", shadowOf(activity).resultIntent.getStringExtra("KEY_RESULT"))
    }

    @Test
    fun deniedCameraShowsTheDialogsThatOpenSettingsOrClose() {
        val activity = start(camera = false)
        assertTrue(ShadowDialog.getLatestDialog() is PermissionApplyInformDialog)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The denial below is sent under the same code the screen used for its camera request.
        assertEquals(16, shadowOf(activity).lastRequestedPermission.requestCode)
        activity.onRequestPermissionsResult(16, arrayOf(Manifest.permission.CAMERA), intArrayOf(-1))
        val denied = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(denied.isShowing)
        // The negative button opens this app's details page in Settings and keeps the screen open.
        // The neutral one finishes it as cancelled, with no result data.
        denied.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.dravator.client", settings.dataString)
        assertFalse(activity.isFinishing)
        denied.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertNull(shadowOf(activity).resultIntent)
    }

    @Test
    fun albumImageWithCodeIsDecodedIntoTheResult() {
        val activity = start()
        // A comma-separated receipt text shows that any decoded text, not only a URL, is returned.
        albumImage(activity, "01,a,b,c,d,e,f")
        untilDone { activity.isFinishing }
        assertEquals("01,a,b,c,d,e,f", shadowOf(activity).resultIntent.getStringExtra("KEY_RESULT"))
    }

    @Test
    fun albumImageWithoutCodeToastsAndScanningGoesOn() {
        val activity = start()
        albumImage(activity, null)
        untilDone { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.qrcode_no_code), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // After the failed album decode the view's spotting flag is on, so live scanning
        // continues.
        assertTrue(ReflectionHelpers.getField(activity.findViewById<QRCodeScanView>(R.id.zxing_scan_view), "spotting"))
    }

    /** The screen's look: mask, border, corners, scan line and tip text, in the configured colours. */
    @Test
    fun configReachesTheScanViewThatDrawsTheOverlay() {
        // Each part gets a distinct colour, so finding that colour in the drawn screenshot shows
        // the part was painted with it.
        val config = ScanConfig().apply {
            maskColor = Color.RED; borderColor = Color.YELLOW; cornerColor = Color.BLUE
            scanLineColor = Color.GREEN; scanTipContent = "对准二维码"
        }
        val activity = start(config)
        val window = activity.window.decorView
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        // The file is written only for viewing; the checks use the in-memory bitmap.
        File("target/screenshots").mkdirs()
        File("target/screenshots/scan.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A set of every pixel colour: only presence is checked, not where each colour appears.
        val colors = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }.toSet()
        for (color in listOf(Color.RED, Color.YELLOW, Color.BLUE, Color.GREEN, Color.WHITE)) {
            assertTrue(Integer.toHexString(color), color in colors)
        }
        assertEquals("对准二维码", ReflectionHelpers.getField(activity.findViewById<QRCodeScanView>(R.id.zxing_scan_view)!!.scanView, "tipText"))
        assertEquals("相册", activity.findViewById<Button>(R.id.scan_album)!!.text)
        // A screen started with only a from extra and no config shows the same album label.
        val plain = Robolectric.buildActivity(ScanActivity::class.java, Intent(app, ScanActivity::class.java).putExtra("from", "page")).setup().get()
        assertEquals("相册", plain.findViewById<Button>(R.id.scan_album)!!.text)
    }

    @Test
    fun scanManagerSortsResults() {
        // A null intent gives null; otherwise the KEY_RESULT string comes back.
        assertNull(ScanManager.handleScanResult(null))
        assertEquals("x", ScanManager.handleScanResult(Intent().putExtra("KEY_RESULT", "x")))
        // Web links are matched by an http or https scheme in any case. A receipt starting with 01
        // and holding seven fields passes, while one with three fields, or one starting 02, does
        // not.
        assertTrue(ScanManager.isWebLinkUrlResult("HTTPS://sample-client.example/a/b"))
        assertFalse(ScanManager.isWebLinkUrlResult("ftp://sample-client.example/a"))
        assertFalse(ScanManager.isWebLinkUrlResult(""))
        assertTrue(ScanManager.isReceiptResult("01,a,b,c,d,e,f"))
        assertFalse(ScanManager.isReceiptResult("02,a,b,c,d,e,f"))
        assertFalse(ScanManager.isReceiptResult("01,a,b"))
    }
}
