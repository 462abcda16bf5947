package com.example.fz_geolocator

import android.content.Context

import com.example.fz_geolocator.location.GoogleGeocoding
import com.example.fz_geolocator.location.IGeocoding

/**
 * 按配置选择定位方式进行定位
 */
class GeocodingManager(context: Context, option: GeoOption) {

    // 目前只有 GoogleGeocoding（类型 0）一种定位方式
    private val geocoding: IGeocoding = GoogleGeocoding(context, option.option)

    fun start(listener: IGeocoding.ISiLoResponseListener) {
        geocoding.start(listener)
    }

    fun stop() {
        geocoding.stop()
    }

    class GeoOption {
        // 定位方式：0 为 GoogleGeocoding
        var geoType: Int = 0
            private set
        var option: GoogleGeocoding.SiLoOption = GoogleGeocoding.SiLoOption()
            private set

        fun setGeoType(geoType: Int): GeoOption = apply { this.geoType = geoType }

        fun setOption(option: GoogleGeocoding.SiLoOption): GeoOption = apply { this.option = option }
    }
}
