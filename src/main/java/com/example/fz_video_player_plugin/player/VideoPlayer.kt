package com.example.fz_video_player_plugin.player

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import com.example.fz_video_player_plugin.FzPlayerType
import com.example.fz_video_player_plugin.bean.ResolutionUrl
import com.example.fz_video_player_plugin.custom.OnVideoStartBufferListener
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * 视频播放器：倍速、静音、清晰度切换、弹幕，以及不同的显示类型
 *
 * @param primaryColor 主题色（如 #F38242 或 F38242），用于播放按钮
 * @param userDanmakuColor 用户自己发送的弹幕颜色
 * @param keyFrames 关键帧，本播放器不显示
 */
class VideoPlayer(
    activity: Activity,
    private var viewType: FzPlayerType,
    primaryColor: String,
    userDanmakuColor: String,
    danmakuEnable: Boolean,
    doubleSpeedEnable: Boolean,
    speed: Double,
    private val isDanmakuCycle: Boolean,
    private var resolutionList: List<ResolutionUrl>?,
    keyFrames: List<*>?,
    mute: Boolean,
    private val muteCallback: (Boolean) -> Unit,
    private val speedCallback: (Double) -> Unit
) : StandardGSYVideoPlayer(activity) {
    private var bottomBarVisibleListener: OnBottomBarVisibleListener? = null
    private var videoStartBufferListener: OnVideoStartBufferListener? = null
    private val danmakuView = DanmakuView(activity)
    private val userDanmakuColor = parseColor(userDanmakuColor) ?: Color.YELLOW
    private val speedButton = button("${speed}X")
    private val muteButton = button("")
    private val resolutionButton = button("")

    init {
        parseColor(primaryColor)?.let { startButton.setBackgroundColor(it) }
        danmakuView.visibility = if (danmakuEnable) View.VISIBLE else View.GONE
        addView(danmakuView, 1, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        val index = bottomContainer.indexOfChild(fullscreenButton)
        if (doubleSpeedEnable) {
            speedButton.setOnClickListener {
                val next = SPEEDS[(SPEEDS.indexOf(getSpeed().toDouble()) + 1) % SPEEDS.size]
                switchSpeed("${next}X")
            }
            bottomContainer.addView(speedButton, index)
        }
        muteButton.setOnClickListener {
            val isMute = !GSYVideoManager.instance().isNeedMute
            GSYVideoManager.instance().isNeedMute = isMute
            showMute()
            muteCallback(isMute)
        }
        bottomContainer.addView(muteButton, index)
        resolutionButton.setOnClickListener {
            resolutionList?.let { list ->
                val current = list.indexOfFirst { it.url == url }
                switchResolution(list[(current + 1) % list.size])
            }
        }
        bottomContainer.addView(resolutionButton, index)
        resolutionList?.let { list -> (list.find { it.isDefault } ?: list.firstOrNull())?.let { resolutionButton.text = it.resolution } }
        resolutionButton.visibility = if (resolutionList.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (mute) {
            GSYVideoManager.instance().isNeedMute = true
        }
        showMute()
        switchViewType(viewType)
    }

    private fun parseColor(color: String): Int? =
        runCatching { Color.parseColor(if (color.startsWith("#")) color else "#$color") }.getOrNull()

    private fun showMute() {
        muteButton.text = if (GSYVideoManager.instance().isNeedMute) "取消静音" else "静音"
    }

    fun setOnBottomBarVisibleListener(listener: OnBottomBarVisibleListener?) {
        bottomBarVisibleListener = listener
    }

    fun setOnVideoStartBufferListener(listener: OnVideoStartBufferListener?) {
        videoStartBufferListener = listener
    }

    override fun onBufferingStart() {
        videoStartBufferListener?.onVideoStartBuffer()
    }

    override fun onClickUiToggle(e: MotionEvent?) {
        super.onClickUiToggle(e)
        bottomBarVisibleListener?.onVisible(bottomContainer.visibility == View.VISIBLE)
    }

    /** 单击：显示或隐藏控制栏 */
    fun onTap() {
        onClickUiToggle(null)
    }

    /** 双击：播放或暂停 */
    fun onDoubleTap() {
        clickStartIcon()
    }

    /**
     * @param label 倍速文字，如 "1.5X"
     */
    fun switchSpeed(label: String) {
        val speed = label.removeSuffix("X").toDouble()
        setSpeed(speed.toFloat())
        speedButton.text = label
        speedCallback(speed)
    }

    /**
     * 显示类型：悬浮窗不显示控制栏，列表中不显示顶部栏，直播和电视不显示播放进度
     */
    fun switchViewType(type: FzPlayerType) {
        viewType = type
        val controls = if (type == FzPlayerType.FLOAT) View.GONE else View.VISIBLE
        bottomContainer.visibility = controls
        topContainer.visibility = if (type == FzPlayerType.LIST_VIDEO) View.GONE else controls
        timeTextView.visibility = if (type == FzPlayerType.LIVE || type == FzPlayerType.TV) View.INVISIBLE else View.VISIBLE
    }

    fun switchTitle(title: String) {
        setTitle(title)
    }

    /** 换一个地址从头播放 */
    fun switchUrl(url: String) {
        this.url = url
        seekOnStart = 0
        startPlayLogic()
    }

    /** 换一组清晰度，播放其中默认的一个（没有默认时第一个） */
    fun switchResolutionUrls(list: List<ResolutionUrl>) {
        resolutionList = list
        resolutionButton.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        (list.find { it.isDefault } ?: list.firstOrNull())?.let { switchResolution(it) }
    }

    /** 换清晰度，从当前位置接着播放 */
    private fun switchResolution(resolution: ResolutionUrl) {
        resolutionButton.text = resolution.resolution
        if (resolution.url != url) {
            seekOnStart = currentPosition.toLong()
            url = resolution.url
            startPlayLogic()
        }
    }

    /** 用户自己发送的弹幕，立即显示 */
    fun insertDanmaku(text: String) {
        danmakuView.add(text, userDanmakuColor, true)
    }

    /** 设置弹幕列表，从头依次显示（循环时显示完再从头开始） */
    fun setUpDanMakus(list: List<String>) {
        danmakuView.setList(list, isDanmakuCycle)
    }

    /** 弹幕列表从头重新显示 */
    fun reSetDanMakus() {
        danmakuView.restart()
    }

    fun danmakuOnResume() {
        danmakuView.resume()
    }

    override fun onVideoPause() {
        super.onVideoPause()
        danmakuView.pause()
    }

    override fun onVideoResume(seek: Boolean) {
        super.onVideoResume(seek)
        danmakuView.resume()
    }

    /**
     * 弹幕层：文字从右向左移过，分四行；列表中的弹幕每隔一段时间出一条
     */
    private class DanmakuView(context: Context) : View(context) {
        private class Item(val text: String, val color: Int, val own: Boolean, val lane: Int, val start: Long)

        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 16 * context.resources.displayMetrics.scaledDensity }
        private val pixelsPerMs = 0.1f * context.resources.displayMetrics.density
        private val items = ArrayList<Item>()
        private val queue = ArrayDeque<String>()
        private var list: List<String> = emptyList()
        private var cycle = false
        private var clock = 0L
        private var last = SystemClock.uptimeMillis()
        private var running = true
        private var nextLane = 0
        private val emitter = object : Runnable {
            override fun run() {
                if (queue.isEmpty() && cycle) queue.addAll(list)
                queue.removeFirstOrNull()?.let { add(it, Color.WHITE, false) }
                if (queue.isNotEmpty() || cycle && list.isNotEmpty()) postDelayed(this, EMIT_MS)
            }
        }

        fun setList(list: List<String>, cycle: Boolean) {
            this.list = list
            this.cycle = cycle
            restart()
        }

        fun restart() {
            items.removeAll { !it.own }
            queue.clear()
            queue.addAll(list)
            removeCallbacks(emitter)
            if (running) post(emitter)
        }

        fun add(text: String, color: Int, own: Boolean) {
            tick()
            items += Item(text, color, own, nextLane++ % LANES, clock)
            invalidate()
        }

        fun pause() {
            tick()
            running = false
            removeCallbacks(emitter)
        }

        fun resume() {
            if (!running) {
                tick()
                running = true
                postDelayed(emitter, EMIT_MS)
                invalidate()
            }
        }

        private fun x(item: Item) = width - (clock - item.start) * pixelsPerMs

        private fun tick() {
            val now = SystemClock.uptimeMillis()
            if (running) clock += now - last
            last = now
            if (width > 0) items.removeAll { x(it) + paint.measureText(it.text) < 0 }
        }

        override fun onDraw(canvas: Canvas) {
            tick()
            val lineHeight = paint.textSize * 1.5f
            for (item in items) {
                val y = (item.lane + 1) * lineHeight
                paint.color = item.color
                paint.style = Paint.Style.FILL
                canvas.drawText(item.text, x(item), y, paint)
                if (item.own) {
                    paint.style = Paint.Style.STROKE
                    canvas.drawRect(x(item) - 4, y - paint.textSize, x(item) + paint.measureText(item.text) + 4, y + 8, paint)
                }
            }
            if (running && items.isNotEmpty()) postInvalidateOnAnimation()
        }
    }

    companion object {
        private val SPEEDS = listOf(0.5, 0.75, 1.0, 1.25, 1.5, 2.0)
        private const val LANES = 4
        private const val EMIT_MS = 800L
    }
}
