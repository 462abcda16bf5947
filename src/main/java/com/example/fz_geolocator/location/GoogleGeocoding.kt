package com.example.fz_geolocator.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper

import androidx.core.content.ContextCompat

import com.example.fz_geolocator.bean.Latlng

/**
 * 系统 LocationManager 定位
 */
class GoogleGeocoding(private val context: Context, private val option: SiLoOption) : IGeocoding {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var locationListener: LocationListener? = null

    override fun start(listener: IGeocoding.ISiLoResponseListener) {
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).any {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
        if (!granted) {
            listener.onFail("没有定位权限")
            return
        }
        val providers = if (option.gpsFirst) {
            listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        } else {
            listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
        }
        val provider = providers.firstOrNull { locationManager.isProviderEnabled(it) }
        if (provider == null) {
            listener.onFail("没有可用的定位服务")
            return
        }
        try {
            listener.lastKnownLocation(locationManager.getLastKnownLocation(provider)?.let { Latlng(it.latitude, it.longitude) })
            val locationListener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    listener.onSuccess(Latlng(location.latitude, location.longitude))
                }

                @Deprecated("Deprecated in Java")
                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                }

                override fun onProviderEnabled(provider: String) {}

                override fun onProviderDisabled(provider: String) {}
            }
            this.locationListener = locationListener
            if (option.requestType == 1) {
                locationManager.requestLocationUpdates(provider, option.time, 0f, locationListener, Looper.getMainLooper())
            } else {
                @Suppress("DEPRECATION")
                locationManager.requestSingleUpdate(provider, locationListener, Looper.getMainLooper())
            }
        } catch (e: SecurityException) {
            listener.onFail(e.message ?: "没有定位权限")
        }
    }

    override fun stop() {
        locationListener?.let { locationManager.removeUpdates(it) }
        locationListener = null
    }

    /**
     * 定位参数
     */
    class SiLoOption {
        // 两次定位的间隔（毫秒）
        var time: Long = 1000
            private set
        // 1：持续定位；其他：只定位一次
        var requestType: Int = 0
            private set
        // 优先使用 GPS，否则优先使用网络定位
        var gpsFirst: Boolean = false
            private set

        fun setTime(time: Long): SiLoOption = apply { this.time = time }

        fun setRequestType(requestType: Int): SiLoOption = apply { this.requestType = requestType }

        fun setGpsFirst(gpsFirst: Boolean): SiLoOption = apply { this.gpsFirst = gpsFirst }
    }
}
