/*
 * Robolectric tests of the people_daily_plugin channel. initSdk stores eight flags that the detail
 * screen reads later for its colours and its share choices. getData pages through items placed in
 * MediumReporter's service provider and delivers them through a later "getDataCallback" call to
 * Dart. jumpList and jumpDetail start StreamListActivity and StreamDetailActivity. Robolectric
 * only records started activities, so tests take each intent from nextStartedActivity and build
 * the activity themselves.
 */
package com.example.people_daily_plugin

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import com.dm.mdstream.bridge.model.StreamItem
import com.dm.mdstream.internal.MediumReporter
import com.dravator.client.MainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PeopleDailyPluginTest {
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val dart = main.flutterEngine.dartExecutor

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Sends all eight flags on every call. Only four can be changed by callers; WeChat friends is
     * always on and the others are off.
     */
    private fun init(gray: Boolean = false, night: Boolean = false, qq: Boolean = true, sina: Boolean = false) =
        dart.call("people_daily_plugin", "initSdk", hashMapOf(
            "appkey" to "key", "recommendKey" to "news", "isGray" to gray, "isNight" to night, "isQQ" to qq,
            "isQZone" to false, "isSina" to sina, "isWechat" to true, "isWechatMoments" to false, "isDingding" to false
        ))

    /**
     * The first child of the content view is the screen's own root layout, whose children the
     * tests index.
     */
    private fun root(activity: android.app.Activity) = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup

    /**
     * The callback argument is a list of maps, each with a "title" entry.
     */
    private fun titles(call: Any?) = (call as List<*>).map { (it as Map<*, *>)["title"] }

    private fun detail(url: String): StreamDetailActivity {
        // The detail is built from the recorded intent, so it receives exactly the extras
        // jumpDetail put on it.
        assertEquals("success jumpDetail", dart.call("people_daily_plugin", "jumpDetail", hashMapOf("detailsH5Url" to url)).toString())
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(StreamDetailActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(StreamDetailActivity::class.java, intent).setup().get()
    }

    @Test
    fun initSdkSetsTheFlags() {
        assertEquals("success initSdk", init(gray = true, night = true, qq = false, sina = true).toString())
        // The expected values follow the order of this list: gray, night, QQ, QZone, Sina, WeChat,
        // moments, DingTalk.
        assertEquals(listOf(true, true, false, false, true, true, false, false),
            listOf(isGray, isNight, isQQ, isQZone, isSina, isWechat, isWechatMoments, isDingding))
    }

    @Test
    fun getDataHandsTheFirstOrTheRequestedPageToDart() {
        // Seven items, 新闻0 to 新闻6, are stored under the key "news" that init() passes as
        // recommendKey.
        MediumReporter.getInstance().serviceProvider.putItems("news", (0 until 7).map { StreamItem("$it", "新闻$it", "https://news.example/$it") })
        init()
        assertEquals("success getData", dart.call("people_daily_plugin", "getData", hashMapOf("page" to 2, "limit" to 3, "pullDownFlag" to true)).toString())
        idle()
        // With pullDownFlag true, the first page (items 0 to 2) comes back even though page 2 was
        // asked for.
        assertEquals(listOf("新闻0", "新闻1", "新闻2"), titles(dart.lastCallToDart("people_daily_plugin", "getDataCallback").arguments))
        dart.call("people_daily_plugin", "getData", hashMapOf("page" to 2L, "limit" to 3, "pullDownFlag" to false))
        idle()
        // The page arrives as a Long this time. With limit 3, page 2 counted from 0 holds items 6
        // onward, and only 新闻6 is left.
        assertEquals(listOf("新闻6"), titles(dart.lastCallToDart("people_daily_plugin", "getDataCallback").arguments))
    }

    @Test
    fun getDataWithAMissingArgumentFails() {
        // Leaving out pullDownFlag makes the call answer with an error.
        assertEquals("error", dart.call("people_daily_plugin", "getData", hashMapOf("page" to 1, "limit" to 3)).kind)
    }

    @Test
    fun jumpListOpensTheListWhoseItemOpensTheDetail() {
        MediumReporter.getInstance().serviceProvider.putItems("sports", listOf(StreamItem("1", "比赛", "https://news.example/match")))
        assertEquals("success jumpList", dart.call("people_daily_plugin", "jumpList", hashMapOf("recommendKey" to "sports", "recommend_name" to "体育")).toString())
        val list = Robolectric.buildActivity(StreamListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
        val root = root(list)
        // The list screen's root holds the title text at index 0 and the ListView at index 1.
        assertEquals("体育", (root.getChildAt(0) as TextView).text)
        val items = root.getChildAt(1) as ListView
        assertEquals("比赛", items.adapter.getItem(0))
        items.performItemClick(null, 0, 0)
        // Tapping an item starts the detail with that item's URL under "detailsH5Url".
        assertEquals("https://news.example/match", shadowOf(list).nextStartedActivity.getStringExtra("detailsH5Url"))
    }

    @Test
    fun jumpDetailShowsThePageInGrayAndNight() {
        init(gray = true, night = true)
        val root = root(detail("https://news.example/1"))
        assertEquals("https://news.example/1", shadowOf(root.getChildAt(0) as WebView).lastLoadedUrl)
        // Night mode gives the #121212 background. Gray mode uses a hardware layer whose private
        // mLayerPaint carries a colour filter.
        assertEquals(Color.parseColor("#121212"), (root.background as ColorDrawable).color)
        assertEquals(View.LAYER_TYPE_HARDWARE, root.layerType)
        assertNotNull(ReflectionHelpers.getField<android.graphics.Paint>(root, "mLayerPaint").colorFilter)
    }

    @Test
    fun shareOffersTheChannelsWhoseFlagsAreOnAndReachesDart() {
        init(qq = true, sina = false)
        val root = root(detail("https://news.example/2"))
        (root.getChildAt(1) as Button).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val channels = dialog.listView.adapter
        // Only channels whose flags are on are offered. Sina is off here, so it is missing.
        assertEquals(listOf("QQ好友", "微信好友"), (0 until channels.count).map { channels.getItem(it) })
        shadowOf(dialog).clickOnItem(1)
        // Item 1 is WeChat friends. In this case both the shared title and the URL are the page
        // URL.
        assertEquals(mapOf("channel" to "WECHAT_FRIEND", "title" to "https://news.example/2", "url" to "https://news.example/2"),
            dart.lastCallToDart("people_daily_plugin", "share").arguments)
    }
}
