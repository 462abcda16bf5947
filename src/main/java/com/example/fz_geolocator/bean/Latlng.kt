package com.example.fz_geolocator.bean

/**
 * 经纬度
 */
data class Latlng(val latitude: Double, val longitude: Double)
