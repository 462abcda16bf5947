package com.example.fz_video_player_plugin.custom

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * 额外播放器（直播、普通播放器视图）的管理：随 Activity 一起暂停，恢复时只重新播放被暂停的那些
 */
class CustomManager private constructor(private val player: StandardGSYVideoPlayer) {
    private var pausedByAll = false

    fun isPlaying(): Boolean = player.isPlaying

    companion object {
        private val managers = LinkedHashMap<String, CustomManager>()

        @JvmStatic
        fun instance(): Map<String, CustomManager> = managers

        /** 由这里管理的播放器不归 GSYVideoManager */
        fun add(key: String, player: StandardGSYVideoPlayer) {
            player.setSharedManager(false)
            managers[key] = CustomManager(player)
        }

        fun remove(key: String) {
            managers.remove(key)
        }

        @JvmStatic
        fun onPauseAll() {
            for (manager in managers.values) {
                if (manager.isPlaying()) {
                    manager.player.onVideoPause()
                    manager.pausedByAll = true
                }
            }
        }

        @JvmStatic
        fun onResumeAll() {
            for (manager in managers.values) {
                if (manager.pausedByAll) {
                    manager.pausedByAll = false
                    manager.player.onVideoResume(false)
                }
            }
        }
    }
}
