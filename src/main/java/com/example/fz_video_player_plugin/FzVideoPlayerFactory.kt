/*
 * Builds the native player view for each Flutter platform view instance from its creation
 * arguments. create reads "playerType" and "playManager" from the argument map and picks a view
 * class by player type. Each view gets its own MethodChannel, named after the view id, so that
 * Dart can address that one instance. The activity given at construction is shared by every view
 * this factory creates.
 */
package com.example.fz_video_player_plugin

import android.app.Activity
import android.content.Context

import com.example.fz_video_player_plugin.view.FzFullVideoView
import com.example.fz_video_player_plugin.view.FzLivingVideoView
import com.example.fz_video_player_plugin.view.FzNormalVideoView
import com.example.fz_video_player_plugin.view.FzVideoView
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager
import com.shuyu.gsyvideoplayer.player.PlayerFactory

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

class FzVideoPlayerFactory(
    private val messenger: BinaryMessenger,
    private val activity: Activity
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        // These defaults apply when args is not a map or a key is missing or is not an Int. The
        // type stays VIDEO and the play manager is left as it was.
        var playerType = FzPlayerType.VIDEO
        var playerManagerType = 0
        if (args is Map<*, *>) {
            val type = args["playerType"]
            if (type != null && type is Int) {
                playerType = FzPlayerType.getFzPlayerType(type)
            }
            val manager = args["playManager"]
            // setPlayManager is a static setting on PlayerFactory, so the choice stays in effect
            // for later views that omit the key. A value of 1 selects Exo2, and any other Int,
            // such as 0 or 2, selects Ijk.
            if (manager != null && manager is Int) {
                playerManagerType = manager
                if (playerManagerType == 1) {
                    PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
                } else {
                    PlayerFactory.setPlayManager(IjkPlayerManager::class.java)
                }
            }
        }
        // FULLSCREEN_VIDEO gets the full view. LIVE, LIVE_PLAYBACK and TV get the living view, and
        // VIDEO, LIST_VIDEO and FLOAT get FzVideoView. Only NORMAL reaches else. args passes
        // through unchanged, even when it is null.
        return when (playerType) {
            FzPlayerType.FULLSCREEN_VIDEO -> {
                FzFullVideoView(
                    viewId,
                    args,
                    MethodChannel(messenger, "plugins/fz_video_player_$viewId"),
                    activity
                )
            }

            FzPlayerType.LIVE, FzPlayerType.LIVE_PLAYBACK, FzPlayerType.TV -> {
                FzLivingVideoView(
                    viewId,
                    args,
                    MethodChannel(messenger, "plugins/fz_video_player_$viewId"),
                    activity,
                    playerType,
                )
            }

            FzPlayerType.VIDEO, FzPlayerType.LIST_VIDEO, FzPlayerType.FLOAT -> {
                FzVideoView(
                    viewId,
                    args,
                    MethodChannel(messenger, "plugins/fz_video_player_$viewId"),
                    activity,
                    playerType
                )
            }

            else -> {
                FzNormalVideoView(
                    viewId,
                    args,
                    MethodChannel(messenger, "plugins/fz_video_player_$viewId"),
                    activity
                )
            }
        }
    }
}
