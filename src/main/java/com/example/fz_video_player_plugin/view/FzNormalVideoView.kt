package com.example.fz_video_player_plugin.view

import android.app.Activity
import android.view.View

import com.example.fz_video_player_plugin.FzPlayerType
import com.example.fz_video_player_plugin.custom.CustomManager
import com.example.fz_video_player_plugin.player.VideoPlayer
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/**
 * 普通播放器视图：播放 filePath（为空时 url），开始显示时开始播放；播放器由 CustomManager 管理，
 * 通道回答与 FzVideoView 相同的播放控制方法
 */
open class FzNormalVideoView(
    private val id: Int,
    viewArgs: Any?,
    private val channel: MethodChannel,
    private val activity: Activity,
    playerType: FzPlayerType = FzPlayerType.NORMAL
) : PlatformView {
    protected val player: VideoPlayer
    private var hasCreate = false
    private var isPause = false

    /** 能否跳转进度 */
    protected open val seekable = true

    init {
        val args = viewArgs as? Map<*, *>
        var source = args?.get("filePath")?.toString() ?: ""
        if (source.isEmpty()) {
            source = args?.get("url").toString()
        }
        player = VideoPlayer(
            activity, playerType, args?.get("primaryColor")?.toString() ?: "", "", false, false, 1.0, false,
            null, null, args?.get("mute") == true,
            { channel.invokeMethod("onMuteChanged", it) }, { channel.invokeMethod("onSpeedChanged", it) }
        )
        player.id = id
        player.setTitle(args?.get("title") as? String ?: "")
        @Suppress("UNCHECKED_CAST")
        GSYVideoOptionBuilder()
            .setUrl(source)
            .setLooping(args?.get("looping") == true)
            .setMapHeadData(args?.get("requestHeader") as Map<String, String>?)
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                override fun onPrepared(url: String?, vararg objects: Any?) = playing()
                override fun onClickStartIcon(url: String?, vararg objects: Any?) = playing()
                override fun onClickResume(url: String?, vararg objects: Any?) = playing()
                override fun onClickResumeFullscreen(url: String?, vararg objects: Any?) = playing()
                override fun onClickStop(url: String?, vararg objects: Any?) = paused()
                override fun onClickStopFullscreen(url: String?, vararg objects: Any?) = paused()
                override fun onAutoComplete(url: String?, vararg objects: Any?) = channel.invokeMethod("playDidEnd", null)
                override fun onPlayError(url: String?, vararg objects: Any?) = channel.invokeMethod("error", null)
                override fun onEnterFullscreen(url: String?, vararg objects: Any?) = channel.invokeMethod("enterFullScreen", null)
                override fun onQuitFullscreen(url: String?, vararg objects: Any?) = channel.invokeMethod("exitFullScreen", null)
            })
            .build(player)
        CustomManager.add("$id", player)
        channel.setMethodCallHandler(::onMethodCall)
    }

    private fun playing() {
        isPause = false
        channel.invokeMethod("playing", null)
    }

    private fun paused() {
        isPause = true
        channel.invokeMethod("pause", null)
    }

    override fun getView(): View {
        // 第一次显示时开始播放
        if (!hasCreate) {
            player.startPlayLogic()
            hasCreate = true
        }
        return player
    }

    private fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "play" -> {
                if (isPause) {
                    player.onVideoResume(false)
                    playing()
                } else {
                    player.startPlayLogic()
                }
                result.success("video start")
            }
            "pause" -> {
                player.onVideoPause()
                paused()
                result.success("video stop")
            }
            "stop" -> {
                player.onVideoPause()
                isPause = true
                result.success("video stop")
            }
            "resume" -> {
                player.onVideoResume(false)
                playing()
                result.success("video stop")
            }
            "mute" -> {
                GSYVideoManager.instance().isNeedMute = true
                result.success(true)
            }
            "seek" -> if (seekable) {
                (call.arguments as? Int)?.let { player.seekTo(it * 1000L) }
                result.success(true)
            } else {
                result.notImplemented()
            }
            "getProgress" -> if (seekable) result.success(player.currentPosition / 1000) else result.notImplemented()
            "getSize" -> result.success("${player.currentVideoWidth},${player.currentVideoHeight}")
            "fullScreen" -> {
                player.startWindowFullscreen(activity, true, true)
                result.success(true)
            }
            "exitFullScreen" -> result.success(GSYVideoManager.backFromWindowFull(activity))
            "setTitle" -> {
                val title = call.arguments
                if (title is String && title.isNotEmpty()) {
                    player.switchTitle(title)
                    result.success(true)
                } else {
                    result.success(false)
                }
            }
            "getTitle" -> result.success(player.title)
            "switchUrl" -> {
                player.switchUrl(call.arguments.toString())
                result.success(true)
            }
            "reloadPlayer" -> {
                player.startPlayLogic()
                result.success("video reloadPlayer")
            }
            "release" -> {
                dispose()
                result.success(true)
            }
            else -> result.notImplemented()
        }
    }

    override fun dispose() {
        CustomManager.remove("$id")
        player.release()
    }
}
