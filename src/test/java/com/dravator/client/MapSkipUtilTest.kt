/*
 * Checks that MapSkipUtil builds the right VIEW intent for each map app that is installed.
 * Packages are installed on the Robolectric package manager and the next started activity is read.
 * Two instances cover the branches tested for each app. place has coordinates. noCoordinates
 * passes 0.0, 0.0 and so falls back to search or keyword URIs built from the last constructor
 * string. The last test checks that the gcj02 to bd09 conversion and back returns the input within
 * 1e-5.
 */
package com.dravator.client

import android.content.Intent
import android.content.pm.PackageInfo

import com.dravator.client.utils.MapSkipUtil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapSkipUtilTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val place = MapSkipUtil(activity, 39.9, 116.4, "天安门", "北京")
    /**
     * 0.0, 0.0 counts as no coordinates, so each call on this instance takes the text-search
     * branch.
     */
    private val noCoordinates = MapSkipUtil(activity, 0.0, 0.0, "天安门", "北京")

    /**
     * Registers a bare PackageInfo with only a name, so only a lookup by package name can find it.
     */
    private fun install(packageName: String) =
        shadowOf(app.packageManager).installPackage(PackageInfo().also { it.packageName = packageName })

    /** Runs a map job and gives the VIEW intent it started. */
    private fun started(job: () -> Boolean): Intent {
        // A job that returns false started nothing; checking true first keeps the intent read
        // below from failing obscurely.
        assertTrue(job())
        return shadowOf(app).nextStartedActivity.also { assertEquals(Intent.ACTION_VIEW, it.action) }
    }

    @Test
    fun amapOpensLabelNavigationAndRoute() {
        install(MapSkipUtil.PACKAGE_NAME_GD)
        val label = started { place.startMapForLabel() }
        // The intent is pinned to the installed package rather than left to a chooser.
        assertEquals(MapSkipUtil.PACKAGE_NAME_GD, label.`package`)
        assertEquals("androidamap://viewMap?sourceApplication=dravator&poiname=北京&lat=39.9&lon=116.4&dev=0", label.dataString)
        assertEquals("androidamap://poi?sourceApplication=dravator&keywords=北京&dev=0", started { noCoordinates.startMapForLabel() }.dataString)
        // Navigation uses a different sourceApplication value and an empty poiname, and dev=1
        // where the label URIs use 0.
        assertEquals("androidamap://navi?sourceApplication=appnamedravator&poiname=&lat=39.9&lon=116.4&dev=1&style=2",
            started { place.startMapForNavigation() }.dataString)
        assertEquals("androidamap://keywordNavi?sourceApplication=dravator&keyword=北京&style=2",
            started { noCoordinates.startMapForNavigation() }.dataString)
        // Only the prefix is fixed: the start fields are empty and the URI goes on after dname.
        assertTrue(started { place.startMapForRoute() }.dataString!!.startsWith("amapuri://route/plan/?sid=&slat=&slon=&sname=&did=&dlat=39.9&dlon=116.4&dname=北京"))
        assertEquals(listOf(MapSkipUtil.NAME_GAODE), place.getInstallMapApp(app))
    }

    @Test
    fun baiduOpensLabelNavigationAndRoute() {
        install(MapSkipUtil.PACKAGE_NAME_BD)
        // The baidumap marker and direction URIs carry converted coordinates while navi carries
        // the raw 39.9,116.4, so expected strings use bd instead of written numbers.
        val bd = MapSkipUtil.gcj02_To_Bd09(39.9, 116.4)
        assertEquals("baidumap://map/marker?location=${bd.lat},${bd.lng}&title=天安门&content=北京&traffic=off&src=com.dravator.client",
            started { place.startMapForLabel() }.dataString)
        // The search URI has more parameters after query, so only its start is compared.
        assertTrue(started { noCoordinates.startMapForLabel() }.dataString!!.startsWith("baidumap://map/place/search?query=北京&"))
        assertEquals("baidumap://map/navi?location=39.9,116.4&src=com.dravator.client", started { place.startMapForNavigation() }.dataString)
        assertEquals("baidumap://map/navi?query=北京&src=com.dravator.client", started { noCoordinates.startMapForNavigation() }.dataString)
        assertEquals("baidumap://map/direction?region=&destination=name:天安门|latlng:${bd.lat},${bd.lng}|addr:北京&mode=driving&src=com.dravator.client",
            started { place.startMapForRoute() }.dataString)
        assertEquals("baidumap://map/direction?region=&destination=北京&mode=driving&src=com.dravator.client",
            started { noCoordinates.startMapForRoute() }.dataString)
    }

    @Test
    fun tencentOpensLabelAndRoute() {
        install(MapSkipUtil.PACKAGE_NAME_TX)
        assertEquals("qqmap://map/marker?marker=coord:39.9,116.4;title:天安门;addr:北京&referer=android referer",
            started { place.startMapForLabel() }.dataString)
        assertEquals("qqmap://map/routeplan?type=drive&from=&fromcoord=CurrentLocation&to=北京&tocoord=39.9,116.4&referer=android referer",
            started { place.startMapForRoute() }.dataString)
        // Without coordinates, navigation on this app opens a keyword search with empty center and
        // radius.
        assertEquals("qqmap://map/search?keyword=北京&center=&radius=&referer=android referer",
            started { noCoordinates.startMapForNavigation() }.dataString)
    }

    @Test
    fun googleOpensLabelAndNavigation() {
        install(MapSkipUtil.PACKAGE_NAME_GG)
        val label = started { place.startMapForLabel() }
        assertEquals(MapSkipUtil.PACKAGE_NAME_GG, label.`package`)
        // Here the query text is percent-encoded, while the other apps' URIs carry it unencoded.
        assertEquals("geo:39.9,116.4?q=%E5%8C%97%E4%BA%AC", label.dataString)
        assertEquals("google.navigation:q=北京&mode=d", started { place.startMapForRoute() }.dataString)
    }

    @Test
    fun noMapAppAnswersFalseAndInstalledOnesAreListedInOrder() {
        // With nothing installed, each call returns false, for either instance.
        assertFalse(place.startMapForLabel())
        assertFalse(place.startMapForNavigation())
        assertFalse(noCoordinates.startMapForRoute())
        // Installed in the reverse of the expected order, so the list order comes from the
        // utility, not from install order.
        for (name in listOf(MapSkipUtil.PACKAGE_NAME_GG, MapSkipUtil.PACKAGE_NAME_TX, MapSkipUtil.PACKAGE_NAME_GD)) install(name)
        assertEquals(listOf(MapSkipUtil.NAME_GAODE, MapSkipUtil.NAME_TENCENT, MapSkipUtil.NAME_GOOGLE), place.getInstallMapApp(app))
    }

    @Test
    fun coordinateConversionsRoundTrip() {
        val bd = MapSkipUtil.gcj02_To_Bd09(39.9, 116.4)
        // The conversion must move the point by more than 1e-3 degrees, so an identity function
        // could not pass the round trip.
        assertTrue(Math.abs(bd.lat - 39.9) > 1e-3)
        val back = MapSkipUtil.bd09_To_Gcj02(bd.lat, bd.lng)
        assertEquals(39.9, back.lat, 1e-5)
        assertEquals(116.4, back.lng, 1e-5)
    }
}
