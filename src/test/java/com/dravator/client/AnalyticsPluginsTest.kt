package com.dravator.client

import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.zhuge.analysis.stat.ZhugeSDK

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnalyticsPluginsTest {
    private val dart = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine.dartExecutor
    private val zhuge = ZhugeSDK.getInstance().records

    private fun umeng(method: String, args: Any? = null): List<String> {
        val before = UMConfigure.records.size to MobclickAgent.records.size
        assertEquals("success true", dart.call("fz_umeng_plugin", method, args).toString())
        return UMConfigure.records.drop(before.first) + MobclickAgent.records.drop(before.second)
    }

    @Test
    fun zhugeInit() {
        dart.call("zhuge", "init", arrayListOf("key", "https://up.example", "/path"))
        assertEquals(
            listOf("openExceptionTrack", "setUploadURL https://up.example /path", "init appKey=key channel=garsaren"),
            zhuge.takeLast(3)
        )
    }

    @Test
    fun zhugeTrack() {
        assertEquals("success null", dart.call("zhuge", "track", arrayListOf("buy", hashMapOf("price" to 3))).toString())
        assertEquals("track buy {price=3}", zhuge.last())
    }

    @Test
    fun zhugeIdentify() {
        dart.call("zhuge", "identify", arrayListOf("user-1", hashMapOf("name" to "Li")))
        assertEquals("identify user-1 {name=Li}", zhuge.last())
    }

    @Test
    fun zhugeTrackRevenue() {
        dart.call("zhuge", "trackRevenue", arrayListOf(hashMapOf("price" to 5)))
        assertEquals("trackRevenue {price=5}", zhuge.last())
    }

    @Test
    fun zhugeTrackStartAndEnd() {
        dart.call("zhuge", "trackStart", arrayListOf("watch"))
        assertEquals("startTrack watch", zhuge.last())
        dart.call("zhuge", "trackEnd", arrayListOf("watch", hashMapOf("seconds" to 30)))
        assertEquals("endTrack watch {\"seconds\":30}", zhuge.last())
    }

    @Test
    fun zhugeDebugEnableOnlyTurnsLoggingOn() {
        val before = zhuge.size
        dart.call("zhuge", "debugEnable", arrayListOf(false))
        assertEquals(before, zhuge.size)
        dart.call("zhuge", "debugEnable", arrayListOf(true))
        assertEquals("openLog", zhuge.last())
    }

    @Test
    fun zhugePlatformVersionAndUnknownMethods() {
        assertEquals("success Android 15", dart.call("zhuge", "getPlatformVersions", null).toString())
        assertEquals("notImplemented", dart.call("zhuge", "unknown", arrayListOf<Any>()).toString())
        assertEquals("error error: method unknown must have args", dart.call("zhuge", "unknown", null).toString())
    }

    @Test
    fun umengInit() {
        assertEquals(
            listOf(
                "setLogEnabled true", "preInit appKey=key channel=dravator context=MainActivity",
                "init deviceType=1 context=MainActivity", "setEncryptEnabled false", "setProcessEvent true",
                "setPageCollectionMode AUTO"
            ),
            umeng("init", hashMapOf("appKey" to "key", "logEnable" to true))
        )
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = null
        assertEquals("preInit appKey=key channel= context=MainActivity", umeng("init", hashMapOf("appKey" to "key"))[1])
    }

    @Test
    fun umengPreInit() {
        assertEquals(listOf("preInit appKey= channel= context=MainActivity"), umeng("preInit"))
    }

    @Test
    fun umengEventWithAndWithoutMap() {
        assertEquals(listOf("onEvent MainActivity share"), umeng("event", hashMapOf("eventId" to "share")))
        assertEquals(
            listOf("onEventObject MainActivity buy {price=3}"),
            umeng("event", hashMapOf("eventId" to "buy", "map" to hashMapOf("price" to 3)))
        )
    }

    @Test
    fun umengPageViews() {
        assertEquals(listOf("onPageStart home"), umeng("beginLogPageView", hashMapOf("pageName" to "home")))
        assertEquals(listOf("onPageEnd home"), umeng("endLogPageView", hashMapOf("pageName" to "home")))
    }

    @Test
    fun umengResumeAndPause() {
        assertEquals(listOf("onResume MainActivity"), umeng("onResume"))
        assertEquals(listOf("onPause MainActivity"), umeng("onPause"))
    }

    @Test
    fun umengUnknownMethod() {
        assertEquals("notImplemented", dart.call("fz_umeng_plugin", "unknown", null).toString())
    }
}
