/*
 * Robolectric tests of LoginActivity, the login screen started with string extras, under native
 * graphics so drawing yields real pixels. open fills every extra the screen reads and lets a test
 * override some. The tests then check colours by drawing views or drawables into bitmaps. They
 * also check the Dart calls on the getuiflut channel and the activities started from links.
 * GYManager's test success value decides whether login succeeds, and @After clears it.
 */
package com.getui.getuiflut

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.dravator.client.MainActivity
import com.g.gysdk.GYManager

import java.io.File

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginActivityTest {
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val dart = main.flutterEngine.dartExecutor

    @After
    fun signNobodyIn() = GYManager.getInstance().setTestSuccess(null)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The screen as the host starts it, with the extras it reads. */
    private fun open(vararg extras: Pair<String, String>): LoginActivity {
        val intent = Intent(main, LoginActivity::class.java)
        // Every extra is a string, including the flags "1" and "0". Pairs given by a caller
        // replace these because the right-hand map wins in the plus.
        val defaults = mapOf(
            "showQQ" to "1", "showWechat" to "1", "showSina" to "1", "themeColor" to "#1E88E5", "showNight" to "0",
            "unCheckBoxColor" to "", "app_icon" to "", "logoPath" to "", "serviceName" to "服务协议",
            "serviceUrl" to "https://sample-client.example/service", "privacyName" to "隐私政策", "privacyUrl" to "https://sample-client.example/privacy"
        )
        (defaults + extras).forEach { (key, value) -> intent.putExtra(key, value) }
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun <T : View> LoginActivity.view(id: Int): T = findViewById(id)!!

    /** A pixel of the drawable drawn 40 x 40, the centre unless told. */
    private fun pixel(drawable: Drawable?, x: Int = 20, y: Int = 20): Int {
        // Draws into a 40 x 40 bitmap, so the default point (20, 20) is the centre.
        val bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
        drawable!!.setBounds(0, 0, 40, 40)
        drawable.draw(Canvas(bitmap))
        return bitmap.getPixel(x, y)
    }

    /**
     * Draws the whole decor view, saves it under target/screenshots for inspection, and returns it
     * for pixel checks.
     */
    private fun screenshot(activity: LoginActivity, name: String): Bitmap {
        val window = activity.window.decorView
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        File("target/screenshots").mkdirs()
        File("target/screenshots/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return bitmap
    }

    @Test
    fun dayAndNightShowTheThemeColourAndReadableText() {
        for ((night, background) in listOf("0" to Color.WHITE, "1" to Color.parseColor("#262626"))) {
            val activity = open("showNight" to night)
            val shot = screenshot(activity, "login-" + (if (night == "1") "night" else "day"))
            // The pixel two columns from the right edge at mid-height must be the day or night
            // background.
            assertEquals(background, shot.getPixel(shot.width - 2, shot.height / 2))
            val button = IntArray(2).also { activity.view<View>(R.id.fast_login_View).getLocationInWindow(it) }
            // The point 30 px right of and 4 px below the button's top-left corner must be the
            // theme colour.
            assertEquals(Color.parseColor("#1E88E5"), shot.getPixel(button[0] + 30, button[1] + 4))
            assertEquals(if (night == "1") Color.WHITE else Color.parseColor("#FF3D424C"), activity.view<TextView>(R.id.number_textview).currentTextColor)
        }
    }

    @Test
    fun logoFallsBackToLogoPathThenToTheLauncherIcon() {
        val logo = File(main.cacheDir, "logo.png")
        // Writes a solid red 64 x 64 PNG into the cache dir for logoPath.
        logo.outputStream().use { out -> Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, out) }
        val withPath = open("app_icon" to "", "logoPath" to logo.path).view<ImageView>(R.id.logo_imageview)
        val launcher = main.getDrawable(R.drawable.ic_launcher)
        // Gives the logo up to 300 rounds of 10 ms to appear, idling the main looper between
        // checks.
        repeat(300) { if (withPath.drawable is BitmapDrawable && pixel(withPath.drawable) == Color.RED) return@repeat; Thread.sleep(10); idle() }
        assertEquals(Color.RED, pixel(withPath.drawable))
        // A path with no file falls back to the launcher icon, compared by its centre pixel.
        val without = open("app_icon" to "", "logoPath" to "/missing.png").view<ImageView>(R.id.logo_imageview)
        repeat(300) { if (pixel(without.drawable) == pixel(launcher)) return@repeat; Thread.sleep(10); idle() }
        assertEquals(pixel(launcher), pixel(without.drawable))
    }

    @Test
    fun socialButtonsWaitForTheBoxThenTellDartAndHideWhenOff() {
        val activity = open("showSina" to "0")
        // showSina "0" hides the Sina button while the others stay visible.
        assertEquals(View.GONE, activity.view<View>(R.id.sina).visibility)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.qq).visibility)
        activity.view<View>(R.id.wechat).performClick()
        assertEquals("请同意服务条款", ShadowToast.getTextOfLatestToast())
        // Before the box is checked, the click only shows the toast and sends nothing to Dart.
        assertNull(dart.lastCallToDart("getuiflut", "WECHAT"))
        activity.view<CheckBox>(R.id.privacy_checkbox).performClick()
        for ((id, method) in listOf(R.id.wechat to "WECHAT", R.id.qq to "QQ", R.id.sina to "SINA")) {
            activity.view<View>(id).performClick()
            assertEquals(method, dart.callsToDart.last().value.method)
        }
    }

    @Test
    fun theBoxRecoloursWhenToggled() {
        val box = open("unCheckBoxColor" to "#00FF00").view<CheckBox>(R.id.privacy_checkbox)
        box.performClick()
        // Checked, the box fills with the theme colour.
        assertEquals(Color.parseColor("#1E88E5"), pixel(box.background))
        box.performClick()
        assertEquals(Color.TRANSPARENT, pixel(box.background))
        // Unchecked, the centre is clear and the point near the top edge shows the unCheckBoxColor
        // border.
        assertEquals(Color.GREEN, pixel(box.background, 20, 3))
        val blank = open("themeColor" to " ").view<CheckBox>(R.id.privacy_checkbox).apply { performClick() }
        // A blank themeColor leaves the checked box filled red.
        assertEquals(Color.RED, pixel(blank.background))
    }

    @Test
    fun otherLoginAndThePrivacyLinks() {
        val activity = open()
        activity.view<View>(R.id.otherlogin_text).performClick()
        assertEquals("gyOtherLogin", dart.callsToDart.last().value.method)
        val privacy = activity.view<TextView>(R.id.privacy_textview)
        // The first link title is empty, so it shows as 《》. The three clickable spans follow the
        // text order, and index 2 is the privacy link.
        assertEquals("我已阅读并同意《》、《服务协议》和《隐私政策》", privacy.text.toString())
        val text = privacy.text as Spanned
        text.getSpans(0, text.length, ClickableSpan::class.java)[2].onClick(privacy)
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        // The privacy link opens WebViewActivity with the URL and the bracketed title as extras.
        assertEquals("https://sample-client.example/privacy 《隐私政策》", web.getStringExtra("url") + " " + web.getStringExtra("title"))
        val page = Robolectric.buildActivity(WebViewActivity::class.java, web).setup().get()
        assertEquals("https://sample-client.example/privacy", shadowOf(find(page.window.decorView)).lastLoadedUrl)
    }

    /**
     * Searches the tree for a WebView. Leaves that are not ViewGroups throw on the cast, and
     * runCatching turns that into null so the search moves on.
     */
    private fun find(view: View): android.webkit.WebView = view as? android.webkit.WebView
        ?: (0 until (view as android.view.ViewGroup).childCount).firstNotNullOf { runCatching { find(view.getChildAt(it)) }.getOrNull() }

    @Test
    fun loginIsStoppedUncheckedAndFailsAsWithNoSimUnlessTheTestSignsIn() {
        val activity = open()
        val login = activity.view<View>(R.id.login_text)
        login.performClick()
        assertEquals("请同意服务条款", ShadowToast.getTextOfLatestToast())
        // An unchecked login shows the toast and opens no dialog.
        assertNull(ShadowDialog.getLatestDialog())
        activity.view<CheckBox>(R.id.privacy_checkbox).performClick()
        login.performClick()
        val dialog = ShadowDialog.getLatestDialog() as MyCustomDialog
        assertTrue(dialog.isShowing)
        assertEquals("正在登录", dialog.findViewById<TextView>(R.id.tv_commit_tips)!!.text)
        // With no test success set, the failure map carries the no-SIM message and code, with
        // gyuid null.
        assertEquals(mapOf("success" to false, "gyuid" to null, "msg" to "未检测到可用的SIM卡", "code" to GYManager.CODE_NO_SIM),
            dart.lastCallToDart("getuiflut", "gyLoginFailed").arguments)
        // After a success value is set, the same button signs in with that uid.
        GYManager.getInstance().setTestSuccess("gy-1")
        login.performClick()
        assertEquals(mapOf("success" to true, "gyuid" to "gy-1", "msg" to "登录成功", "code" to GYManager.CODE_SUCCESS),
            dart.lastCallToDart("getuiflut", "gyLoginSuccess").arguments)
        activity.view<View>(R.id.bt_back).performClick()
        // Back dismisses the dialog as well as finishing the screen.
        assertFalse(dialog.isShowing)
        assertTrue(activity.isFinishing)
    }
}
