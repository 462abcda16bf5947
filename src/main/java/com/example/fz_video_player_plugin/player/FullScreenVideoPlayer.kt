package com.example.fz_video_player_plugin.player

import android.app.Activity
import android.graphics.Color

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * 全屏页面的播放器：左上角为关闭按钮
 *
 * @param primaryColor 主题色（如 #F38242 或 F38242），用于播放按钮
 */
class FullScreenVideoPlayer(activity: Activity, primaryColor: String) : StandardGSYVideoPlayer(activity) {
    private var onCloseTapListener: OnCloseTapListener? = null

    init {
        runCatching { Color.parseColor(if (primaryColor.startsWith("#")) primaryColor else "#$primaryColor") }
            .getOrNull()?.let { startButton.setBackgroundColor(it) }
        backButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        backButton.setOnClickListener { onCloseTapListener?.onCloseTap() }
        fullscreenButton.visibility = GONE
    }

    fun setOnCloseTapListener(listener: OnCloseTapListener?) {
        onCloseTapListener = listener
    }
}
