package com.example.fz_video_player_plugin.player

/**
 * 全屏播放器的关闭按钮被点击
 */
interface OnCloseTapListener {
    fun onCloseTap()
}
