package com.example.fz_video_player_plugin.player

/**
 * 播放器控制栏显示、隐藏
 */
interface OnBottomBarVisibleListener {
    fun onVisible(visible: Boolean)
}
