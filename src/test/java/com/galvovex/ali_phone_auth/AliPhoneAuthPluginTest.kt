/*
 * Robolectric tests of the ali_phone_auth channel against PhoneNumberAuthHelper. Its static
 * testToken decides whether checks and logins succeed. The init block runs initSdk before each
 * test, and @After clears the token so one test's sign-in cannot leak into the next. getLoginToken
 * leaves its reply unanswered and starts AuthPageActivity, which the tests build from the recorded
 * intent. The reply's kind is null until a click on that page answers it.
 */
package com.galvovex.ali_phone_auth

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox

import com.dravator.client.MainActivity
import com.mobile.auth.gatewayauth.AuthPageActivity
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AliPhoneAuthPluginTest {
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val dart = main.flutterEngine.dartExecutor

    init {
        // Every other call here expects the SDK to have been set up first.
        assertEquals("success true", call("initSdk", "sdk-secret").toString())
    }

    @After
    fun signNobodyIn() {
        // testToken is static, so a value left by one test would make the next one succeed.
        PhoneNumberAuthHelper.testToken = null
    }

    private fun call(method: String, args: Any? = null) = dart.call("ali_phone_auth", method, args)

    /**
     * Polls up to 500 times, about 5 s, idling the main looper and sleeping 10 ms between checks.
     * The logo download answers from off the main thread. If no answer comes, it returns quietly
     * and the caller's assert fails.
     */
    private fun waitFor(reply: io.flutter.embedding.engine.dart.DartExecutor.Reply) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (reply.kind != null) return
            Thread.sleep(10)
        }
    }

    /** configUI, then getLoginToken: the page the stand-in opens. */
    private fun page(night: Boolean = false): Pair<AuthPageActivity, View> {
        assertEquals("success true", call("configUI", hashMapOf("logBtnText" to "登录", "appPrivacyOneName" to "用户协议", "showNight" to night)).toString())
        val reply = call("getLoginToken")
        // The token call is not answered when the page opens; only a login click on the page
        // answers it.
        assertEquals(null, reply.kind)
        val page = Robolectric.buildActivity(AuthPageActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        return page to page.findViewById<ViewGroup>(android.R.id.content)!!
    }

    private fun box(root: View): CheckBox = find(root, CheckBox::class.java)!!

    /**
     * Depth-first search that returns the first view of the given type, or null.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    @Test
    fun setSdkInfoAndClose() {
        assertEquals("success true", call("setSdkInfo", "other-secret").toString())
        assertEquals("success close", call("close").toString())
    }

    @Test
    fun checkEnvAvailableReachesTheHelper() {
        // With no token, the check answers -1 and also sends "loginFailed". With testToken set,
        // the same check answers 1.
        assertEquals("success -1", call("checkEnvAvailable", 0).toString())
        assertEquals("loginFailed", dart.callsToDart.last().value.method)
        assertEquals("success -1", call("checkEnvAvailable", 1).toString())
        PhoneNumberAuthHelper.testToken = "t"
        assertEquals("success 1", call("checkEnvAvailable", 0).toString())
    }

    @Test
    fun configUIWithALogoAnswersAfterTheDownloadOrItsFailure() {
        val server = MockWebServer()
        // Encodes a 20 x 10 PNG into the okio Buffer used as the response body.
        val png = Buffer().also { Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it.outputStream()) }
        server.enqueue(MockResponse().setBody(png))
        val reply = call("configUI", hashMapOf("logoImgUrl" to server.url("/logo.png").toString()))
        waitFor(reply)
        assertEquals("success true", reply.toString())
        assertEquals("/logo.png", server.takeRequest().path)
        val url = server.url("/gone.png").toString()
        // Shutting the server down makes the second download fail. configUI still answers "success
        // true".
        server.shutdown()
        val failed = call("configUI", hashMapOf("logoImgUrl" to url))
        waitFor(failed)
        assertEquals("success true", failed.toString())
    }

    @Test
    fun socialButtonsWaitForTheTermsThenQuitAndTellDart() {
        val (page, root) = page()
        val qq = root.findViewById<View>(R.id.qq)!!
        // Calls the helper's click listener directly with that code before the box is checked. The
        // result is the same terms toast as a real click.
        PhoneNumberAuthHelper.instance!!.clickListener!!.onClick("700002", page, null)
        assertEquals("请同意服务条款", ShadowToast.getTextOfLatestToast())
        qq.performClick()
        assertEquals("请同意服务条款", ShadowToast.getTextOfLatestToast())
        box(root).performClick()
        qq.performClick()
        // The click right after checking the box sends nothing. The one after a 1.1 s sleep
        // finishes the page and sends "QQ".
        assertNull(dart.lastCallToDart("ali_phone_auth", "QQ"))
        Thread.sleep(1100)
        qq.performClick()
        assertTrue(page.isFinishing)
        assertEquals("QQ", dart.callsToDart.last().value.method)
        for ((id, method) in listOf(R.id.wechat to "WECHAT", R.id.sina to "SINA")) {
            // Each later page is also opened after a 1.1 s sleep, before its button is clicked.
            Thread.sleep(1100)
            val (next, nextRoot) = page()
            box(nextRoot).performClick()
            nextRoot.findViewById<View>(id)!!.performClick()
            assertTrue(next.isFinishing)
            assertEquals(method, dart.callsToDart.last().value.method)
        }
    }

    @Test
    fun otherLoginAndBackQuitThePage() {
        val (page, root) = page()
        root.findViewById<View>(R.id.other_login)!!.performClick()
        assertEquals("otherLogin", dart.callsToDart.last().value.method)
        assertTrue(page.isFinishing)
        val (next, nextRoot) = page(night = true)
        // With showNight, the page's first child uses the page_bg_night drawable.
        assertEquals(R.drawable.page_bg_night, shadowOf((nextRoot as ViewGroup).getChildAt(0).background).createdFromResId)
        nextRoot.findViewById<View>(R.id.img_back)!!.performClick()
        assertTrue(next.isFinishing)
    }

    @Test
    fun loginFailsAsWithNoSimUnlessTheTestSignsIn() {
        val (_, root) = page()
        val login = find(root, Button::class.java)!!
        assertEquals("登录", login.text)
        // the login answers the newest token call
        val reply = call("getLoginToken")
        // With the box unchecked, login only shows the toast and the reply stays pending.
        login.performClick()
        assertEquals("请同意服务条款", ShadowToast.getTextOfLatestToast())
        assertEquals(null, reply.kind)
        box(root).performClick()
        login.performClick()
        // Checked but with no token, the newest reply gets -1 and Dart gets "loginFailed".
        assertEquals("success -1", reply.toString())
        assertEquals("loginFailed", dart.callsToDart.last().value.method)
        PhoneNumberAuthHelper.testToken = "token-1"
        val signedIn = call("getLoginToken")
        // The box keeps its checked state when a new token call is made.
        assertTrue(box(root).isChecked)
        login.performClick()
        // With a token, the reply is a map holding it under "code", and Dart gets "loginSuccess".
        assertEquals("success {code=token-1}", signedIn.toString())
        assertEquals("loginSuccess", dart.callsToDart.last().value.method)
    }
}
