/*
 * Hosts a VideoPlayer as a Flutter platform view and links it to Dart through one MethodChannel.
 * The init block reads the creation arguments and settles the URL, speed and seek time. It then
 * builds the VideoPlayer, and initVideo configures it. initVideo turns player callbacks into
 * channel events and installs the handler for commands from Dart. Playback starts on the first
 * getView call. The isPause flag is shared by the player callbacks and the channel handler, and
 * "play" reads it to decide between resuming and starting fresh.
 */
package com.example.fz_video_player_plugin.view

import android.app.Activity
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import com.example.fz_video_player_plugin.FzPlayerType
import com.example.fz_video_player_plugin.bean.ResolutionUrl
import com.example.fz_video_player_plugin.custom.OnVideoStartBufferListener
import com.example.fz_video_player_plugin.player.OnBottomBarVisibleListener
import com.example.fz_video_player_plugin.player.VideoPlayer
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.model.VideoOptionModel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/**
 * The class implements the two listener interfaces so that VideoPlayer can report bottom-bar
 * visibility and the start of buffering back here; both are passed on to Dart as channel events.
 */
class FzVideoView constructor(
    private val id: Int,
    private val viewArgs: Any?,
    private val channel: MethodChannel,
    private val activity: Activity,
    private var videoPlayerType: FzPlayerType = FzPlayerType.VIDEO
) :
    PlatformView,
    DefaultLifecycleObserver, OnBottomBarVisibleListener , OnVideoStartBufferListener {

    private var videoTitle = ""
    /**
     * Flutter may call getView more than once, so this flag limits startPlayLogic to the first
     * call.
     */
    private var hasCreate = false
    /**
     * This is assigned in init before initVideo runs, because initVideo and all callbacks use it.
     */
    private val mVideo: VideoPlayer

    private var isPlay = false
    /**
     * It is set true by stop clicks and by the pause and stop commands, and set false by
     * onPrepared, resume clicks and resume. The "play" command reads it to choose resume over
     * startPlayLogic.
     */
    private var isPause = false
    /**
     * It is assigned in initVideo, and reading it earlier would throw.
     */
    private lateinit var mVideoOptions: GSYVideoOptionBuilder

    override fun getView(): View {
        if (!hasCreate) {
            this.mVideo.startPlayLogic()
            hasCreate = true
        }
        return mVideo
    }

    /**
     * These defaults apply only when viewArgs is not a Map. With a Map, isFullScreen becomes false
     * unless lockLand is exactly true.
     */
    init {
        var filePath = ""
        var primaryColor = ""
        var userDanmakuColor = ""
        var danmakuEnable = false
        var doubleSpeedEnable = false
        var isDanmakuCycle = false
        var speed = 1.0
        var isFullScreen = true
        var loop = false
        var mute = false
        var requestHeader: HashMap<String, String>? = null
        var resolutionList: List<ResolutionUrl>? = null
        var keyFrames: List<*>? = null
        var seekTime = 0
        if (viewArgs is Map<*, *>) {
            primaryColor = viewArgs["primaryColor"]?.toString() ?: ""
            userDanmakuColor = viewArgs["userDanmakuColor"]?.toString() ?: ""
            (viewArgs["title"] as? String)?.let {
                videoTitle = it
            }
            // A filePath entry wins over url; when both are missing, the url lookup gives the text
            // "null".
            if (viewArgs["filePath"] != null) {
                filePath = viewArgs["filePath"].toString()
            }
            if (filePath.isEmpty()) {
                filePath = viewArgs["url"].toString()
            }
            // Comparing with true means only a Boolean true switches a flag on; a missing or
            // non-Boolean value leaves it false.
            danmakuEnable = viewArgs["danmakuEnable"] == true
            doubleSpeedEnable = viewArgs["speedEnable"] == true
            isDanmakuCycle = viewArgs["isDanmakuCycle"] == true
            isFullScreen = viewArgs["lockLand"] == true
            loop = viewArgs["looping"] == true
            mute = viewArgs["mute"] == true
            // A missing requestHeader stays null, so no header map reaches the player.
            requestHeader = viewArgs["requestHeader"] as HashMap<String, String>?
            val resolutionUrls = viewArgs["resolutionUrls"] as? List<Map<String, Any?>>
            resolutionUrls?.takeIf { it.isNotEmpty() }?.let {
                // The first entry is the fallback when no entry has isDefault true; an empty list
                // counts as no list.
                val defaultUrl = it[0]["url"].toString()
                // When resolutionUrls is present, it overrides filePath and url. For example,
                // [{url:a}, {url:b, isDefault:true}] plays b, and [{url:a}, {url:b}] plays a.
                filePath = it.find { map -> map["isDefault"] == true }
                    ?.let { found -> found["url"].toString() } ?: defaultUrl
                resolutionList =
                    resolutionUrls.map { map ->
                        ResolutionUrl(
                            map["url"].toString(),
                            map["resolution"].toString(),
                            map["isDefault"] == true
                        )
                    }
            }
            keyFrames = viewArgs["keyFrames"] as? List<*>
            // The value is in seconds and is kept only if it is a positive Int, so 0, -5 or 3.5
            // all become 0; initVideo multiplies it by 1000.
            seekTime = (viewArgs["seekTime"] as? Int)?.takeIf { it > 0 } ?: 0
            val speedTemp = viewArgs["speed"]
            // Any Number counts, so a whole-number speed such as 2 arrives as an Int and becomes 2.0.
            if (speedTemp is Number && speedTemp.toDouble() > 0) {
                speed = speedTemp.toDouble()
                // Only these six steps are accepted; 1.3 prints the message and falls back to 1.0.
                if (speed !in listOf(0.5, 0.75, 1.0, 1.25, 1.5, 2.0)) {
                    println("倍速格式错误-> speed")
                    speed = 1.0
                }
            } else {
                speed = 1.0
            }
        }
        // The two function references let VideoPlayer report mute and speed changes, which are
        // sent to Dart as onMuteChanged and onSpeedChanged.
        this.mVideo = VideoPlayer(
            activity, this.videoPlayerType, primaryColor, userDanmakuColor,
            danmakuEnable, doubleSpeedEnable, speed, isDanmakuCycle, resolutionList, keyFrames, mute,
            ::callbackMuteStatus, ::callbackPlaySpeedStatus
        )
        // The URL chosen above goes in as fileURLString. seekTime is never null here, so the
        // seek-on-start call always runs, with 0 when nothing was given.
        initVideo(filePath, "", isFullScreen, loop, requestHeader, seekTime, speed)
    }

    /**
     * ミュート状態をFlutterに返す
     */
    private fun callbackMuteStatus(isMute: Boolean) {
        channel.invokeMethod("onMuteChanged", isMute)
    }

    /**
     * 再生スピード状態をFlutterに返す
     */
    private fun callbackPlaySpeedStatus(speed: Double) {
        channel.invokeMethod("onSpeedChanged", speed)
    }

    private fun initVideo(
        fileURLString: String,
        filePath: String,
        isFullScreen: Boolean,
        loop: Boolean,
        requestHeader: HashMap<String, String>? = null,
        seekDuration: Int?,
        speed: Double
    ) {
        // This replaces the option list on the GSYVideoManager singleton, so it applies to every
        // player that shares that manager, not only this view.
        GSYVideoManager.instance().optionModelList =
            listOf(VideoOptionModel(4, "seek-at-start", 1))
        // The view id is set to the platform view id Flutter assigned.
        mVideo.id = id
        mVideo.backButton.visibility = View.GONE
        mVideoOptions = GSYVideoOptionBuilder()
        seekDuration?.let {
            // The value is converted from seconds to milliseconds, so 12 becomes 12000.
            mVideoOptions.setSeekOnStart(it * 1000)
        }
        mVideoOptions
            .setIsTouchWiget(true)
            .setRotateViewAuto(true)
            .setLockLand(isFullScreen)
            .setAutoFullWithSize(!isFullScreen)
            .setNeedLockFull(true)
            .setShowFullAnimation(false)
            .setReleaseWhenLossAudio(false)
            .setUrl(fileURLString)
            .setMapHeadData(requestHeader)
            .setCacheWithPlay(true)
            .setSpeed(speed.toFloat())
            .setLooping(loop)
            .setVideoAllCallBack(
                object : GSYSampleCallBack() {
                    // The callbacks below map player events to Dart method names: playDidEnd,
                    // playing, error, pause, enterFullScreen and exitFullScreen.
                    override fun onAutoComplete(url: String?, vararg objects: Any?) {
                        super.onAutoComplete(url, *objects)
                        channel.invokeMethod("playDidEnd", null)
                    }

                    override fun onPrepared(url: String?, vararg objects: Any?) {
                        super.onPrepared(url, *objects)
                        isPlay = true
                        isPause = false
                        channel.invokeMethod("playing", null)
                    }

                    override fun onPlayError(url: String?, vararg objects: Any?) {
                        super.onPlayError(url, *objects)
                        channel.invokeMethod("error", null)
                    }

                    override fun onClickStartIcon(url: String?, vararg objects: Any?) {
                        super.onClickStartIcon(url, *objects)
                        // This sends playing but leaves isPlay and isPause unchanged.
                        channel.invokeMethod("playing", null)
                    }

                    override fun onClickResume(url: String?, vararg objects: Any?) {
                        super.onClickResume(url, *objects)
                        isPlay = true
                        isPause = false
                        mVideo.danmakuOnResume()
                        channel.invokeMethod("playing", null)
                    }


                    override fun onClickResumeFullscreen(url: String?, vararg objects: Any?) {
                        super.onClickResumeFullscreen(url, *objects)
                        isPlay = true
                        isPause = false
                        (mVideo.currentPlayer as VideoPlayer).danmakuOnResume()
                        channel.invokeMethod("playing", null)
                    }

                    override fun onClickStartThumb(url: String?, vararg objects: Any?) {
                        super.onClickStartThumb(url, *objects)
                    }

                    override fun onClickStop(url: String?, vararg objects: Any?) {
                        super.onClickStop(url, *objects)
                        isPlay = false
                        isPause = true
                        channel.invokeMethod("pause", null)
                    }

                    override fun onClickStopFullscreen(url: String?, vararg objects: Any?) {
                        super.onClickStopFullscreen(url, *objects)
                        isPlay = false
                        isPause = true
                        channel.invokeMethod("pause", null)
                    }

                    override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
                        super.onQuitFullscreen(url, *objects)
                        channel.invokeMethod("exitFullScreen", null)
                        // The top bar and title, which the fullscreen button made visible, are
                        // hidden again. After a 400 ms delay, onTap runs on the small player.
                        mVideo.topContainer.visibility = View.INVISIBLE
                        mVideo.titleTextView.visibility = View.INVISIBLE
                        mVideo.onClickUiToggle(null)
                        mVideo.postDelayed({
                            mVideo.onTap()
                        }, 400)
                    }

                    override fun onEnterFullscreen(url: String?, vararg objects: Any?) {
                        super.onEnterFullscreen(url, *objects)
                        channel.invokeMethod("enterFullScreen", null)
                    }
                }
            )
            .build(mVideo)
        // This replaces the default fullscreen click, so the top container and title appear only
        // in full screen.
        mVideo.fullscreenButton.setOnClickListener {
            mVideo.startWindowFullscreen(activity, true, true)
            mVideo.topContainer.visibility = View.VISIBLE
            mVideo.titleTextView.visibility = View.VISIBLE
        }
        mVideo.setTitle(videoTitle)

        // Setting the handler replaces any handler already on this channel, and each branch
        // answers result exactly once.
        this.channel.setMethodCallHandler {  call, result ->
            when (call.method) {
                "mute" -> {
                    // This sets the manager-wide mute flag and does not call callbackMuteStatus.
                    GSYVideoManager.instance().isNeedMute = true
                    result.success(true)
                }
                "play" -> {
                    // After a pause, it resumes where playback stopped and sends playing;
                    // otherwise it starts the URL again through startPlayLogic.
                    if (isPause) {
                        mVideo.currentPlayer.onVideoResume(false)
                        channel.invokeMethod("playing", null)
                        isPause = false
                    } else {
                        mVideo.startPlayLogic()
                    }
                    result.success("video start")
                }
                "pause" -> {
                    mVideo.currentPlayer.onVideoPause()
                    isPause = true
                    channel.invokeMethod("pause", null)
                    result.success("video stop")
                }
                "stop" -> {
                    // This pauses like "pause" but sends no event to Dart.
                    mVideo.currentPlayer.onVideoPause()
                    isPause = true
                    result.success("video stop")
                }
                "resume" -> {
                    mVideo.currentPlayer.onVideoResume(false)
                    isPause = false
                    channel.invokeMethod("playing", null)
                    result.success("video stop")
                }
                "tap" -> {
                    mVideo.onTap()
                    result.success(true)
                }
                "doubleTap" -> {
                    mVideo.onDoubleTap()
                    result.success(true)
                }
                "seek" -> {
                    val progress = call.arguments
                    if (progress is Int) {
                        // Dart sends seconds as an Int, so 30 seeks to 30000 ms. Any other type is
                        // ignored, but the call still returns true.
                        val seekOnStart = progress.toLong() * 1000
                        mVideo.seekTo(seekOnStart)
                    }
                    result.success(true)
                }
                "getProgress" -> {
                    // The position is divided by 1000 to report seconds, matching the unit that
                    // seek takes.
                    result.success(mVideo.currentPosition / 1000)
                }
                "getSize" -> {
                    // The size is returned as "width,height", for example "1920,1080".
                    result.success("${mVideo.currentVideoWidth},${mVideo.currentVideoHeight}")
                }
                "release" -> {
                    dispose()
                    result.success(true)
                }
                "fullScreen" -> {
                    mVideo.startWindowFullscreen(activity, true, true)
                    result.success(true)
                }
                "exitFullScreen" -> {
                    // This returns the Boolean from backFromWindowFull, which tells whether a
                    // full-window player was closed.
                    result.success(GSYVideoManager.backFromWindowFull(activity))
                }
                "getSpeed" -> {
                    // While full screen is open, that player's speed is reported instead of the
                    // inline player's.
                    result.success(mVideo.fullWindowPlayer?.speed ?: mVideo.speed)
                }
                "switchSpeed" -> {
                    val speedArg = call.arguments
                    // Only a Double from the list passes, so 1.5 becomes "1.5X" and 2.0 becomes
                    // "2.0X". A Dart int such as 2 is rejected with false.
                    if (speedArg is Double && speedArg in listOf(0.5, 0.75, 1.0, 1.25, 1.5, 2.0)) {
                        mVideo.switchSpeed("${speedArg}X")
                        result.success(true)
                    } else {
                        result.success(false)
                    }
                }
                "replay" -> {
                    mVideo.startPlayLogic()
                    mVideo.reSetDanMakus()
                    result.success(true)
                }
                "switchPlayerType" -> {
                    val args = call.arguments
                    if (args is Int) {
                        // The Int argument is mapped to a player type through
                        // FzPlayerType.getFzPlayerType.
                        mVideo.switchViewType(FzPlayerType.getFzPlayerType(args))
                        result.success(true)
                    } else {
                        result.success(false)
                    }
                }
                "setTitle" -> {
                    val title = call.arguments
                    if (title is String && title.length > 0) {
                        mVideo.switchTitle(title)
                        result.success(true)
                    } else {
                        result.success(false)
                    }
                }
                "getTitle" -> {
                    result.success(mVideo.title)
                }
                "switchUrl" -> {
                    val url = call.arguments
                    // A null argument is passed on as the text "null".
                    mVideo.switchUrl(url.toString())
                    result.success(true)
                }
                "switchResolutionUrls" -> {
                    val resolutionUrls =
                        if (call.arguments is List<*>) {
                            (call.arguments as List<Map<String, Any?>>).map { ResolutionUrl(
                                it["url"].toString(),
                                it["resolution"].toString(),
                                it["isDefault"] == true
                            ) }
                        } else {
                            // If the argument is not a List, an empty list is passed to
                            // switchResolutionUrls.
                            listOf()
                        }

                    mVideo.switchResolutionUrls(resolutionUrls)
                    result.success(true)
                }
                "addDanmaku" -> {
                    mVideo.insertDanmaku(call.arguments.toString())
                    result.success(true)
                }
                "setDanmakus" -> {
                    val danmakuContentList = call.arguments
                    // This cast throws if the argument is not a list.
                    mVideo.setUpDanMakus(danmakuContentList as List<String>)
                    result.success(true)
                }
                "reloadPlayer" -> {
                    mVideo.startPlayLogic()
                    result.success("video reloadPlayer")
                }
                else -> result.notImplemented()
            }
        }

        mVideo.setOnBottomBarVisibleListener(this)

        mVideo.setOnVideoStartBufferListener(this)
    }

    override fun dispose() {
        try {
            // The manager is stopped only while it is playing. Any exception from stop or release
            // is swallowed, so "release" still reports success to Dart.
            if (GSYVideoManager.instance().isPlaying()) {
                GSYVideoManager.instance().stop()
            }
            mVideo.currentPlayer.release()
        } catch (e: Exception) {
        }
    }

    override fun onVisible(visible: Boolean){
        // The visibility of the bottom bar, as reported by VideoPlayer, is passed on to Dart as a
        // Boolean.
        channel.invokeMethod("controlViewAppeared", visible)
    }

    override fun onVideoStartBuffer() {
        // The start of buffering is reported to Dart as buffered, with no argument.
        channel.invokeMethod("buffered", null)
    }
}
