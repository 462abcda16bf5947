/*
 * Wraps a full-screen GSY video player as a Flutter platform view that is configured from its
 * creation arguments and controlled over a MethodChannel. The init block reads primaryColor and
 * looping, builds the player, and then calls initVideo. initVideo picks the source, applies the
 * player options and registers both the player callback and the channel handler. The Flutter side
 * sends commands such as start, pause and seek, while the player callback and the close listener
 * send playing, playDidEnd and close back over the same channel. The isPause flag is shared by the
 * callback and the handler so that start can choose between resuming and a fresh start.
 */
package com.example.fz_video_player_plugin.view

import android.app.Activity
import android.view.View

import androidx.lifecycle.DefaultLifecycleObserver

import com.example.fz_video_player_plugin.player.FullScreenVideoPlayer
import com.example.fz_video_player_plugin.player.OnCloseTapListener
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class FzFullVideoView(
    private val id: Int,
    private val viewArgs: Any?,
    private val channel: MethodChannel,
    private val activity: Activity
) :
    PlatformView, DefaultLifecycleObserver, OnCloseTapListener {
    /**
     * Has no initializer, so it must be assigned in the init block before initVideo reads it.
     */
    private var mVideo: FullScreenVideoPlayer
    private var mVideoOptions: GSYVideoOptionBuilder? = null
    /**
     * Set by pause, stop and onClickStop, and cleared by onPrepared, onClickResume and a resuming
     * start; start reads it to decide between resuming and restarting.
     */
    private var isPause = false
    private var isPlay = false
    /**
     * Makes sure only the first getView call starts playback; later calls return the same player
     * untouched.
     */
    private var hasCreate = false


    override fun getView(): View {
        if (!hasCreate) {
            mVideo.startPlayLogic()
        }
        hasCreate = true
        return mVideo
    }

    init {
        //初始化播放器
        var primaryColor: String = ""
        var looping = false
        // Any non-map argument keeps the defaults of an empty color and no looping; looping is on
        // only when the value is the Boolean true, so the string "true" leaves it off.
        if (viewArgs is Map<*, *>) {
            primaryColor =
                if (viewArgs.get("primaryColor") != null) viewArgs.get("primaryColor").toString() else ""
            looping = viewArgs.get("looping") == true
        }
        mVideo = FullScreenVideoPlayer(activity, primaryColor)
        initVideo("", looping)
    }


    private fun initVideo(cover: String?, looping: Boolean) {
        var source = ""
        var requestHeader: HashMap<*, *>? = null
        if (viewArgs is Map<*, *>) {
            // filePath wins, and url is used only when filePath is absent or turns into an empty
            // string.
            if (viewArgs["filePath"] != null) {
                source = viewArgs["filePath"].toString()
            }

            if (source.isEmpty()) {
                source = viewArgs["url"].toString();
            }
            // The header value must be a HashMap or absent; any other type makes this cast throw
            // while the view is being constructed.
            requestHeader = viewArgs["requestHeader"] as HashMap<*, *>?
        }
        //base init
        mVideo.id = id;
        mVideoOptions = GSYVideoOptionBuilder()
        mVideoOptions!!.setIsTouchWiget(false)
            .setRotateViewAuto(false)
            .setLockLand(true)
            .setAutoFullWithSize(true)
            .setNeedLockFull(true)
            .setLooping(looping)
            .setReleaseWhenLossAudio(false)
            .setShowFullAnimation(false)
            .setUrl(source)
            .setMapHeadData(requestHeader as MutableMap<String, String>?)
            .setCacheWithPlay(true)
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                override fun onAutoComplete(url: String?, vararg objects: Any?) {
                    super.onAutoComplete(url, *objects)
                    // Reports the end of playback so the Flutter side can react.
                    channel.invokeMethod("playDidEnd", null)

                }


                override fun onPrepared(url: String?, vararg objects: Any?) {
                    super.onPrepared(url, *objects)
                    isPlay = true
                    isPause = false
                }

                override fun onClickStartIcon(url: String?, vararg objects: Any?) {
                    super.onClickStartIcon(url, *objects)
                    channel.invokeMethod("playing", null)

                }

                override fun onClickResume(url: String?, vararg objects: Any?) {
                    super.onClickResume(url, *objects)
                    isPlay = true
                    isPause = false
                    channel.invokeMethod("playing", null)
                }


                override fun onClickResumeFullscreen(url: String?, vararg objects: Any?) {
                    super.onClickResumeFullscreen(url, *objects)
                    channel.invokeMethod("playing", null)
                }

                override fun onClickStartThumb(url: String?, vararg objects: Any?) {
                    super.onClickStartThumb(url, *objects)
                    channel.invokeMethod("playing", null)
                }

                override fun onClickStop(url: String?, vararg objects: Any?) {
                    super.onClickStop(url, *objects)
                    isPlay = false
                    isPause = true
                }
            }).build(mVideo)
        mVideo.setOnCloseTapListener(this)
        channel.setMethodCallHandler { call, result ->
            when (call.method) {
                "start" -> {
                    // After a pause, isPause is true, so this branch resumes the current player
                    // and clears the flag; otherwise startPlayLogic begins playback from scratch.
                    if (isPause) {
                        mVideo.currentPlayer.onVideoResume(false)
                        isPause = false
                    } else {
                        mVideo.startPlayLogic()
                    }
                    result.success("video start")
                }

                "replay" -> {
                    mVideo.startPlayLogic()
                    result.success(true)
                }

                "pause", "stop" -> {
                    // Both pause and stop only pause the player, so a later start can resume it.
                    mVideo.currentPlayer.onVideoPause()
                    isPause = true
                    result.success("video stop")
                }

                "mute" -> {
                    GSYVideoManager.instance().setNeedMute(true)
                    result.success(true);
                }

                "seek" -> {
                    //设置播放位置
                    val argument = call.arguments
                    if (argument != null && argument is Int) {
                        // The argument is read as whole seconds and converted to milliseconds, so
                        // 5 seeks to 5000; any non-Int argument is ignored but still answered with
                        // true.
                        mVideo.seekTo((argument.toLong() * 1000))
                    }
                    result.success(true)
                }

                "resume" -> {
                    // Does not clear isPause, so a later start still takes the resume branch.
                    mVideo.currentPlayer.onVideoResume(false)
                    result.success("video stop")
                }

                "exitFullScreen" -> {
                    val backFromWindowFull =
                        GSYVideoManager.backFromWindowFull(activity)
                    // Sends back the Boolean from backFromWindowFull.
                    result.success(backFromWindowFull)
                }

                "reloadPlayer" -> {
                    mVideo.startPlayLogic()
                    result.success("video reloadPlayer")
                }
            }
        }
    }

    override fun dispose() {
        // Removes the handler first so that no channel command reaches the player while it is
        // being released; any exception during teardown is swallowed so dispose still returns.
        channel.setMethodCallHandler(null)
        try {
            if (GSYVideoManager.instance().isPlaying) {
                GSYVideoManager.instance().stop()
            }
            mVideo.currentPlayer.release()
        } catch (_: Exception) {}
    }

    override fun onCloseTap() {
        // Only notifies the Flutter side; playback is not stopped here.
        channel.invokeMethod("close", null)
    }
}
