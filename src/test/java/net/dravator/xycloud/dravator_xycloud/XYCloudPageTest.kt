/*
 * Exercises the plugin's native side through the Flutter engine of a Robolectric-built
 * MainActivity. Tests call methods on the "dravator_xycloud" channel, and the handler installed in
 * init answers native's own calls to Dart from the answers map. Pages opened by native are caught
 * as the next started XYCloudActivity and rebuilt from its intent, while embedded pages come from
 * the "XYCloudFlutterWebView" platform view, which puts an XYCloudFragment into MainActivity. The
 * page's script is imitated through the O2OJsInterface on the fragment's WebView, and native's
 * reply is read back from the last JavaScript that WebView evaluated. The helpers idle the main
 * looper after acting, so queued work finishes before the assertions run.
 */
package net.dravator.xycloud.dravator_xycloud

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.dravator.client.MainActivity
import com.dravator.client.bridge.O2OJsInterface
import com.dravator.client.ui.activity.ScanActivity

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class XYCloudPageTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with its own freshly set-up
     * MainActivity and engine.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val main = controller.get()
    private val dart = main.flutterEngine.dartExecutor
    /** What the Dart side answers when native code calls a method on "dravator_xycloud". */
    private val answers = HashMap<String, Any?>()

    /**
     * The handler uses containsKey, not get: a key mapped to null answers success(null), which the
     * tests use as "no token" or "no user", while a missing key answers notImplemented.
     */
    init {
        dart.setDartHandler("dravator_xycloud") { call, result ->
            if (answers.containsKey(call.method)) result.success(answers[call.method]) else result.notImplemented()
        }
    }

    /**
     * Runs the tasks posted to the main looper, so replies and fragment changes queued by the code
     * under test exist before a test looks at them.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns the reply object; its toString reads like "success null", and its kind stays null
     * while no answer has arrived, as openScanPage shows.
     */
    private fun call(method: String, args: Any? = null) = dart.call("dravator_xycloud", method, args).also { idle() }

    /**
     * Takes the intent MainActivity started, which consumes it, so consecutive calls see
     * consecutive starts. It fails if nothing was started, then builds XYCloudActivity from that
     * same intent so its fragment receives the URL.
     */
    private fun startedPage(): XYCloudActivity {
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(XYCloudActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(XYCloudActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * single() throws unless exactly one XYCloudFragment is attached, so each test creates at most
     * one platform view per activity.
     */
    private fun fragmentOf(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<XYCloudFragment>().single()

    private fun platformView(url: String) =
        dart.createPlatformView("XYCloudFlutterWebView", hashMapOf("url" to url)).also { idle() }

    /**
     * Depth-first search that returns the first android.webkit.WebView in child-index order, or
     * null if the tree has none.
     */
    private fun systemWebView(view: View): android.webkit.WebView? = when (view) {
        is android.webkit.WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { systemWebView(view.getChildAt(it)) }
        else -> null
    }

    private fun web(fragment: XYCloudFragment): ShadowWebView = shadowOf(systemWebView(fragment.requireView())!!)

    /** The page calls native, as its script does through the added O2OJsInterface ("" sends no parameters). */
    private fun page(fragment: XYCloudFragment, action: String, parameters: String = "{}"): ShadowWebView {
        // The message is built as raw text: for action "share" with "{}" it is
        // {"actionName":"share","callbackActionName":"shareBack","parameters":{}}. An empty string
        // leaves out the parameters key entirely, and any other value must already be valid JSON.
        val web = web(fragment)
        (web.getJavascriptInterface("O2OJsInterface") as O2OJsInterface)
            .jsCallNative("""{"actionName":"$action","callbackActionName":"${action}Back"${if (parameters.isEmpty()) "" else ",\"parameters\":$parameters"}}""")
        idle()
        return web
    }

    /** The parameters native answered the page's action with. */
    private fun answer(web: ShadowWebView, action: String): Any {
        // Native replies by evaluating javascript:window.webJSBridge.nativeCallJS(<json>).
        // Stripping the prefix and one closing parenthesis leaves that JSON, and JSONObject.get
        // throws if "parameters" is absent, while a JSON null comes back as JSONObject.NULL.
        val script = web.lastEvaluatedJavascript
        val prefix = "javascript:window.webJSBridge.nativeCallJS("
        assertTrue(script, script.startsWith(prefix))
        val message = JSONObject(script.removePrefix(prefix).removeSuffix(")"))
        // Checks that the reply went to this action's callback name, so a stale reply to an
        // earlier action fails the test.
        assertEquals("${action}Back", message.getString("actionName"))
        return message.get("parameters")
    }

    /**
     * The configuration must be set before openCloudPage, and the check shows the configured agent
     * is appended after a space to the WebView's existing user agent.
     */
    @Test
    fun openCloudPageLoadsTheUrlWithTheConfiguredUserAgent() {
        assertEquals("success null", call("setCloudGlobalConfig", hashMapOf("userAgent" to "test UA/2", "themeColor" to "#112233")).toString())
        assertEquals("success null", call("openCloudPage", "https://sample-client.example/h5").toString())
        val fragment = fragmentOf(startedPage())
        assertEquals("https://sample-client.example/h5", web(fragment).lastLoadedUrl)
        assertTrue(systemWebView(fragment.requireView())!!.settings.userAgentString.endsWith(" test UA/2"))
    }

    /**
     * showStatusBar=1 in the URL gives a column with a white bar of positive height at index 0 and
     * the fragment's container at index 1.
     */
    @Test
    fun platformViewShowsThePageUnderAWhiteBarOrAnErrorView() {
        val barred = platformView("https://sample-client.example/b?showStatusBar=1").view as ViewGroup
        val column = barred.getChildAt(0) as LinearLayout
        assertEquals(Color.WHITE, (column.getChildAt(0).background as ColorDrawable).color)
        assertTrue(column.getChildAt(0).layoutParams.height > 0)
        val fragment = fragmentOf(main)
        assertEquals(column.getChildAt(1), fragment.requireView().parent)
        assertEquals("https://sample-client.example/b?showStatusBar=1", web(fragment).lastLoadedUrl)
        // A non-string url gives an error view whose text contains the creation arguments;
        // "{url=3}" is that HashMap's toString.
        val error = dart.createPlatformView("XYCloudFlutterWebView", hashMapOf("url" to 3)).view as ViewGroup
        assertTrue((error.getChildAt(0) as TextView).text.contains("{url=3}"))
    }

    /**
     * MainActivity is paused first so the page starts unresumed; only notifyCloudPageVisibility
     * then resumes or pauses the WebView.
     */
    @Test
    fun visibilityResumesAndPausesThePage() {
        controller.pause()
        assertEquals(R.id.dravator_xycloud_id_container, platformView("https://sample-client.example/a").view.id)
        val fragment = fragmentOf(main)
        assertFalse(web(fragment).wasOnResumeCalled())
        assertEquals("success null", call("notifyCloudPageVisibility", true).toString())
        assertTrue(web(fragment).wasOnResumeCalled())
        call("notifyCloudPageVisibility", false)
        assertTrue(web(fragment).wasOnPauseCalled())
    }

    /**
     * Back answers false with no page and with a page that has no history. After two history
     * entries, it answers true and calls goBack exactly once. Disposing the view, then idling,
     * removes the fragment.
     */
    @Test
    fun backAnswersWhetherThePageWentBack() {
        assertEquals("success false", call("onBackPressed").toString())
        val view = platformView("https://sample-client.example/a")
        assertEquals("success false", call("onBackPressed").toString())
        // the page navigates in the WebView
        web(fragmentOf(main)).pushEntryToHistory("https://sample-client.example/a")
        web(fragmentOf(main)).pushEntryToHistory("https://sample-client.example/next")
        assertEquals("success true", call("onBackPressed").toString())
        assertEquals(1, web(fragmentOf(main)).goBackInvocations)
        view.dispose()
        idle()
        assertTrue(main.supportFragmentManager.fragments.none { it is XYCloudFragment })
    }

    /**
     * The Dart answer map becomes the page's parameters unchanged. A null answer becomes JSON
     * null, here for a request sent without a parameters field.
     */
    @Test
    fun cloudGetTokenAnswersThePageWithFlutterToken() {
        answers["getToken"] = hashMapOf("token" to "t1")
        platformView("https://sample-client.example/a")
        assertEquals("""{"token":"t1"}""", answer(page(fragmentOf(main), "cloudGetToken"), "cloudGetToken").toString())
        answers["getToken"] = null
        assertEquals(JSONObject.NULL, answer(page(fragmentOf(main), "cloudGetToken", ""), "cloudGetToken"))
    }

    /**
     * The user map is wrapped under "data" with "id" copied from userId. An empty map counts as
     * logged out, and with goLogin the string answered by Dart's "login" is parsed as the data.
     */
    @Test
    fun getUserInfoAnswersTheUserOrLogsInFirst() {
        platformView("https://sample-client.example/a")
        answers["getUserInfo"] = hashMapOf("userId" to "u1")
        val data = (answer(page(fragmentOf(main), "getUserInfo"), "getUserInfo") as JSONObject).getJSONObject("data")
        assertEquals("u1 u1", data.getString("userId") + " " + data.getString("id"))
        answers["getUserInfo"] = hashMapOf<String, Any>()
        answers["login"] = """{"userId":"u2"}"""
        val login = answer(page(fragmentOf(main), "getUserInfo", """{"goLogin":true}"""), "getUserInfo")
        assertEquals("""{"data":{"userId":"u2"}}""", login.toString())
    }

    @Test
    fun loginLoadsTheAutoLoginUrlOrAsksFlutterToLogIn() {
        platformView("https://sample-client.example/a")
        answers["getUserInfo"] = hashMapOf("userId" to "u1")
        answers["getToken"] = hashMapOf("token" to "a b")
        // The token is added as a form-encoded query parameter: "a b" becomes "a+b", joined with &
        // because the redirect already has ?x=1.
        val web = page(fragmentOf(main), "login", """{"ryredirect":"https://sample-client.example/r?x=1"}""")
        assertEquals("https://sample-client.example/r?x=1&token=a+b", web.lastLoadedUrl)
        // With no user, native calls "login" on Dart instead of loading a URL.
        answers["getUserInfo"] = null
        page(fragmentOf(main), "login", """{"ryredirect":"https://sample-client.example/r"}""")
        assertEquals("login", dart.callsToDart.last().value.method)
    }

    @Test
    fun getUserIdAnswersThePage() {
        answers["getUserInfo"] = hashMapOf("userId" to "u9")
        platformView("https://sample-client.example/a")
        assertEquals("""{"userId":"u9"}""", answer(page(fragmentOf(main), "getUserId"), "getUserId").toString())
    }

    @Test
    fun shareDialogSendsTheShareToFlutter() {
        platformView("https://sample-client.example/a")
        val fragment = fragmentOf(main)
        page(fragment, "share", """{"title":"T","content":"C","url":"https://u.example","imageUrl":"https://i.example"}""")
        // The share action shows a ShareDialog as the fragment's only child fragment. Clicking the
        // share view sends the four fields to Dart and dismisses the dialog.
        val dialog = fragment.childFragmentManager.fragments.single() as ShareDialog
        assertTrue(dialog.isShowing)
        dialog.dialog!!.findViewById<View>(R.id.dravator_xycloud_share)!!.performClick()
        idle()
        assertEquals(mapOf("title" to "T", "content" to "C", "url" to "https://u.example", "imageUrl" to "https://i.example"),
            dart.lastCallToDart("dravator_xycloud", "share").arguments)
        assertFalse(dialog.isShowing)
        // Showing the same dialog again must work and fire the show listener exactly once.
        var shown = 0
        dialog.setOnShowListener { shown++ }
        dialog.show(fragment.childFragmentManager)
        idle()
        assertEquals(1, shown)
    }

    @Test
    fun openNewPageOpensPagesAndSendsMiniProgramsToFlutter() {
        platformView("https://sample-client.example/a")
        val fragment = fragmentOf(main)
        // Both an h5 host and another host open a new XYCloudActivity. The "openMini?" text is
        // split into its query parameters and sent to Dart as openMini.
        page(fragment, "openNewPage", """{"url":"https://h5.sample-client.example/p2"}""")
        assertEquals("https://h5.sample-client.example/p2", web(fragmentOf(startedPage())).lastLoadedUrl)
        page(fragment, "openNewPage", """{"url":"https://other.example/x"}""")
        assertEquals("https://other.example/x", web(fragmentOf(startedPage())).lastLoadedUrl)
        page(fragment, "openNewPage", """{"url":"openMini?appId=wx1&path=/a"}""")
        assertEquals(mapOf("appId" to "wx1", "path" to "/a"), dart.lastCallToDart("dravator_xycloud", "openMini").arguments)
    }

    @Test
    fun openScanPageRepliesWithTheScanResult() {
        // The scanner is started for a result with request code 153, and the reply stays pending
        // until the result comes back. RESULT_OK with a KEY_RESULT extra answers that text, while
        // a cancel answers null.
        val reply = call("openScanPage")
        val scan = shadowOf(main).nextStartedActivityForResult
        assertEquals(ScanActivity::class.java.name, scan.intent.component!!.className)
        assertEquals(153, scan.requestCode)
        assertEquals(null, reply.kind)
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("KEY_RESULT", "plain text"))
        assertEquals("success plain text", reply.toString())
        val cancelled = call("openScanPage")
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals("success null", cancelled.toString())
    }

    @Test
    fun pageScanQRCodeOpensTheScannerAndAnswersThePage() {
        call("openCloudPage", "https://sample-client.example/h5")
        val activity = startedPage()
        val web = page(fragmentOf(activity), "scanQRCode")
        // The scanner is started by the XYCloudActivity, not MainActivity, so its shadow holds the
        // request, and the text goes back to the page as the scanQRCode parameters.
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ScanActivity::class.java.name, scan.intent.component!!.className)
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("KEY_RESULT", "plain text"))
        idle()
        assertEquals("plain text", answer(web, "scanQRCode"))
    }

    @Test
    fun handleScanResultOpensClientAndLiveLinks() {
        // Client and live links open a page and answer true.
        assertEquals("success true", call("handleScanResult", "https://sample-client.example/a").toString())
        assertEquals("https://sample-client.example/a", web(fragmentOf(startedPage())).lastLoadedUrl)
        assertEquals("success true", call("handleScanResult", "https://live.example/xhmm-live-h5/1").toString())
        assertEquals("https://live.example/xhmm-live-h5/1", web(fragmentOf(startedPage())).lastLoadedUrl)
    }

    @Test
    fun handleScanResultOpensO2OPagesAndLeavesOtherText() {
        // A URL carrying appId opens as a page, while comma-separated text opens nothing and
        // answers false.
        assertEquals("success true", call("handleScanResult", "https://o2o.example/page?appId=1").toString())
        assertEquals("https://o2o.example/page?appId=1", web(fragmentOf(startedPage())).lastLoadedUrl)
        assertEquals("success false", call("handleScanResult", "01,a,b,c,d,e,f").toString())
    }

    @Test
    fun handleScanResultWritesOffForALoggedInUserWithAPhone() {
        // An exchange URL scanned by a user with userPhone sends a request to the server carrying
        // phone=138. takeRequest waits up to five seconds and gives null if nothing arrives, which
        // assertNotNull catches.
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("""{"msg":"核销成功"}"""))
        answers["getUserInfo"] = hashMapOf("userId" to "u1", "userPhone" to "138")
        val code = server.url("/o2o/lottery/exchange?appId=a1").toString()
        assertEquals("success true", call("handleScanResult", code).toString())
        val request = server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS)
        assertNotNull(request)
        assertEquals("138", request!!.requestUrl!!.queryParameter("phone"))
        server.shutdown()
    }

    @Test
    fun handleScanResultAsksToLogInOrBindAPhone() {
        val code = "https://o2o.example/topic?appId=a1&entryId=e1"
        answers["getUserInfo"] = hashMapOf<String, Any>()
        call("handleScanResult", code)
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        answers["getUserInfo"] = hashMapOf("userId" to "u1")
        call("handleScanResult", code)
        assertEquals("请绑定手机号", ShadowToast.getTextOfLatestToast())
    }
}
