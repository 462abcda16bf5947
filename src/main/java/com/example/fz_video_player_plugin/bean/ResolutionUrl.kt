package com.example.fz_video_player_plugin.bean

/**
 * 一个清晰度的播放地址
 */
data class ResolutionUrl(val url: String, val resolution: String, val isDefault: Boolean)
