package com.example.fz_geolocator.location

import com.example.fz_geolocator.bean.Latlng

/**
 * 定位方式
 */
interface IGeocoding {

    /**
     * 开始定位，结果交给 listener
     */
    fun start(listener: ISiLoResponseListener)

    /**
     * 停止定位
     */
    fun stop()

    interface ISiLoResponseListener {
        /**
         * 定位成功
         */
        fun onSuccess(latlng: Latlng)

        /**
         * 无法定位（没有权限或没有可用的定位服务）
         */
        fun onFail(msg: String)

        /**
         * 开始定位时系统记录的上次位置，没有时为 null
         */
        fun lastKnownLocation(latlng: Latlng?)
    }
}
