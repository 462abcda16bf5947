/*
 * Calls the fz_geolocator method channel through MainActivity's Flutter engine, with the location
 * manager's shadow supplying providers, permissions and fixes. dart.call returns a reply whose
 * text reads as success or error with its payload, and lastCallToDart shows what the plugin pushed
 * back over the same channel. getCurrentPosition first pushes the last known location, then
 * answers with the first new fix and removes its location request. Without permission, or with no
 * provider enabled, it answers with an error instead.
 */
package com.example.fz_geolocator

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper

import com.dravator.client.MainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FzGeolocatorPluginTest {
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val dart = main.flutterEngine.dartExecutor
    private val locations = shadowOf(main.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    private fun location(provider: String, latitude: Double, longitude: Double) =
        Location(provider).apply { this.latitude = latitude; this.longitude = longitude; time = System.currentTimeMillis() }

    @Test
    fun platformVersion() {
        // The expected text holds the Android release the test runs under, so it follows the
        // configured SDK.
        assertEquals("success Android 15", dart.call("fz_geolocator", "getPlatformVersion", null).toString())
    }

    @Test
    fun currentPositionPushesTheLastKnownOneThenAnswersTheFirstFixAndStops() {
        shadowOf(main.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Only the network provider is on, so both the last known location and the live fix come
        // from it.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 30.0, 120.0))
        val reply = dart.call("fz_geolocator", "getCurrentPosition", null)
        assertEquals(mapOf("latitude" to 30.0, "longitude" to 120.0), dart.lastCallToDart("fz_geolocator", "lastKnownLocation").arguments)
        // No reply yet: kind stays null until a fresh fix arrives.
        assertEquals(null, reply.kind)
        locations.simulateLocation(location(LocationManager.NETWORK_PROVIDER, 31.5, 121.5))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("success {latitude=31.5, longitude=121.5}", reply.toString())
        // Once it has answered, the plugin must have dropped its network updates.
        assertTrue(locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty())
    }

    @Test
    fun currentPositionFailsWithoutPermissionOrProvider() {
        // With no permission at all, the permission error is reported. With coarse permission but
        // both providers off, a different error with the same code 0 follows.
        assertEquals("error 0: 没有定位权限", dart.call("fz_geolocator", "getCurrentPosition", null).toString())
        shadowOf(main.application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        assertEquals("error 0: 没有可用的定位服务", dart.call("fz_geolocator", "getCurrentPosition", null).toString())
    }
}
