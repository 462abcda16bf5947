package com.example.fz_video_player_plugin.view

import android.app.Activity

import com.example.fz_video_player_plugin.FzPlayerType

import io.flutter.plugin.common.MethodChannel

/**
 * 直播、直播回放和电视的播放器视图：直播和电视没有进度，不能跳转
 */
class FzLivingVideoView(
    id: Int,
    viewArgs: Any?,
    channel: MethodChannel,
    activity: Activity,
    playerType: FzPlayerType
) : FzNormalVideoView(id, viewArgs, channel, activity, playerType) {
    override val seekable = playerType == FzPlayerType.LIVE_PLAYBACK
}
