package com.example.fz_video_player_plugin.custom

/**
 * 播放器开始缓冲
 */
interface OnVideoStartBufferListener {
    fun onVideoStartBuffer()
}
