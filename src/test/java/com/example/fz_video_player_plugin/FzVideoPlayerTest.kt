/*
 * Robolectric tests that drive the video player plugin the way the Dart side does. Each test
 * builds the host activity and creates a platform view through the engine's dart executor. It then
 * sends method-channel calls and checks two things: the string replies, and the method names the
 * view pushes back to Dart on its own channel. The channel is named from the view's id. Calls and
 * waits idle the main looper so posted starts and callbacks have run before anything is asserted.
 * The init block registers media info for all three URLs, so the shadow MediaPlayer can prepare
 * any of them. Tests reach into that player through reflection to read position, volume and data
 * source.
 */
package com.example.fz_video_player_plugin

import android.media.MediaPlayer
import android.os.Looper
import android.view.View

import com.dravator.client.MainActivity
import com.example.fz_video_player_plugin.player.FullScreenVideoPlayer
import com.example.fz_video_player_plugin.player.VideoPlayer
import com.example.fz_video_player_plugin.view.FzFullVideoView
import com.example.fz_video_player_plugin.view.FzLivingVideoView
import com.example.fz_video_player_plugin.view.FzNormalVideoView
import com.example.fz_video_player_plugin.view.FzVideoView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class FzVideoPlayerTest {
    /**
     * The controller is kept, not just the activity, because the lifecycle test drives pause and
     * resume through it.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val main = controller.get()
    private val dart = main.flutterEngine.dartExecutor

    init {
        // ShadowMediaPlayer can only prepare a data source that has media info. MediaInfo(60_000,
        // 0) gives each URL a 60 s duration and no preparation delay. The 60 s duration is why the
        // events test idles 61 s to reach the end of playback.
        for (url in listOf(URL, OTHER, HD)) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60_000, 0))
        // GSYVideoManager.instance() is shared by every view, so this flag is set before any view
        // exists. Players then start unmuted, which lets the mute call's drop of leftVolume to 0
        // be seen.
        GSYVideoManager.instance().isNeedMute = false
    }

    /**
     * Runs every task already due on the main looper. Without it, starts and listener callbacks
     * posted by the player would still be queued when the asserts run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A player view as the Dart side creates it, shown (and so started). */
    private fun create(vararg args: Pair<String, Any?>): Pair<View, String> {
        // The extra pairs come after "url" in hashMapOf, so a caller's own "url" would replace the
        // default. The channel is built from the view id; for example, id 5 gives
        // "plugins/fz_video_player_5".
        val view = dart.createPlatformView("plugins/fz_video_player", hashMapOf("url" to URL, *args)).view
        idle()
        return view to "plugins/fz_video_player_${view.id}"
    }

    /**
     * The reply's toString gives the text the asserts compare, such as "success video stop" or
     * "notImplemented".
     */
    private fun call(channel: String, method: String, args: Any? = null) = dart.call(channel, method, args).also { idle() }.toString()

    /**
     * Keeps the order in which the view called Dart on that channel, and returns only the method
     * names.
     */
    private fun sent(channel: String) = dart.callsToDart.filter { it.key == channel }.map { it.value.method }

    /**
     * Reads the private field named "mediaPlayer" by reflection, so the test depends on that field
     * name.
     */
    private fun media(player: View) = shadowOf(ReflectionHelpers.getField<MediaPlayer>(player, "mediaPlayer"))

    @Test
    fun eachPlayerTypeMakesItsViewThatStartsPlaying() {
        // Maps each playerType to the view class it must produce. Several types share a class: for
        // example 1, 2 and 7 all give FzVideoView.
        val expected = mapOf(
            0 to FzNormalVideoView::class, 1 to FzVideoView::class, 2 to FzVideoView::class, 3 to FzLivingVideoView::class,
            4 to FzLivingVideoView::class, 5 to FzFullVideoView::class, 6 to FzLivingVideoView::class, 7 to FzVideoView::class
        )
        for ((type, kind) in expected) {
            val view = dart.createPlatformView("plugins/fz_video_player", hashMapOf("url" to URL, "playerType" to type))
            idle()
            assertEquals(kind, view::class)
            // Every player view here is a StandardGSYVideoPlayer, so isPlaying can be checked the
            // same way for each type.
            assertTrue("type $type plays", (view.view as StandardGSYVideoPlayer).isPlaying)
            // Disposing each view before the next type keeps the loop's players from overlapping.
            view.dispose()
        }
        // A creation map with no "playerType" falls back to FzVideoView.
        assertTrue(dart.createPlatformView("plugins/fz_video_player", hashMapOf("url" to URL)) is FzVideoView)
    }

    @Test
    fun videoViewControlsPlaybackAndReportsIt() {
        val (player, channel) = create("title" to "第一集", "speedEnable" to true)
        // Right after creation, the only event sent is "playing".
        assertEquals(listOf("playing"), sent(channel))
        assertEquals("success video stop", call(channel, "pause"))
        assertFalse((player as VideoPlayer).isPlaying)
        assertEquals("success video start", call(channel, "play"))
        assertTrue(player.isPlaying)
        assertEquals("success video stop", call(channel, "stop"))
        // Both stop and resume reply "success video stop". The event list below shows that,
        // together, they add only one more "playing".
        assertEquals("success video stop", call(channel, "resume"))
        assertEquals(listOf("playing", "pause", "playing", "playing"), sent(channel))
        // The seek argument is in seconds: 12 becomes 12_000 ms in the shadow player's position,
        // and getProgress reads it back as 12.
        assertEquals("success true", call(channel, "seek", 12))
        assertEquals(12_000, media(player).currentPositionRaw)
        assertEquals("success 12", call(channel, "getProgress"))
        // The shadow player has no real frame size, so width and height are set by reflection.
        // getSize joins them as "1280,720".
        ReflectionHelpers.setField(media(player), "videoWidth", 1280)
        ReflectionHelpers.setField(media(player), "videoHeight", 720)
        assertEquals("success 1280,720", call(channel, "getSize"))
        assertEquals("success true", call(channel, "mute"))
        assertEquals(0f, media(player).leftVolume)
        assertEquals("success 1.0", call(channel, "getSpeed"))
        assertEquals("success true", call(channel, "switchSpeed", 1.5))
        // A speed of 3.0 is refused with "false", and the speed stays at 1.5, as the getSpeed
        // after it shows.
        assertEquals("success false", call(channel, "switchSpeed", 3.0))
        assertEquals("success 1.5", call(channel, "getSpeed"))
        assertEquals(1.5, dart.lastCallToDart(channel, "onSpeedChanged").arguments)
        assertEquals("success 第一集", call(channel, "getTitle"))
        // An empty title is refused, and the earlier title is kept.
        assertEquals("success false", call(channel, "setTitle", ""))
        assertEquals("success true", call(channel, "setTitle", "第二集"))
        assertEquals("success 第二集", call(channel, "getTitle"))
        // Switching to type 7 hides the top container in the same view, without creating a new
        // one.
        assertEquals("success true", call(channel, "switchPlayerType", 7))
        assertEquals(View.GONE, player.topContainer.visibility)
        call(channel, "switchUrl", OTHER)
        assertEquals(DataSource.toDataSource(OTHER), media(player).dataSource)
        // Of the two resolutions, the one marked isDefault (HD) is loaded, even though it is
        // second in the list.
        call(channel, "switchResolutionUrls", arrayListOf(hashMapOf("url" to OTHER, "resolution" to "标清"), hashMapOf("url" to HD, "resolution" to "高清", "isDefault" to true)))
        assertEquals(DataSource.toDataSource(HD), media(player).dataSource)
        assertEquals("success video reloadPlayer", call(channel, "reloadPlayer"))
        call(channel, "replay")
        assertTrue(player.isPlaying)
        assertEquals("success true", call(channel, "release"))
        assertFalse(player.isPlaying)
    }

    @Test
    fun wholeNumberSpeedNoResolutionsAndPlayAfterAFullWindowPause() {
        // A whole-number speed of 2 is read back as 2.0, and an empty resolution list is accepted.
        val (player, channel) = create("speed" to 2, "resolutionUrls" to arrayListOf<Any>())
        assertEquals("success 2.0", call(channel, "getSpeed"))
        call(channel, "seek", 12)
        call(channel, "fullScreen")
        (player as VideoPlayer).clickStartIcon()
        assertFalse(player.isPlaying)
        assertEquals("success video start", call(channel, "play"))
        assertTrue(player.isPlaying)
        assertTrue(media(player).currentPositionRaw >= 12_000)
    }

    @Test
    fun videoViewSendsItsEvents() {
        val (player, channel) = create("speedEnable" to true)
        player as VideoPlayer
        // Two taps toggle the controls: the first reports false, the second true.
        player.onTap()
        player.onTap()
        assertEquals(listOf(false, true), dart.callsToDart.filter { it.value.method == "controlViewAppeared" }.map { it.value.arguments })
        player.onDoubleTap()
        player.onDoubleTap()
        // A buffering-start info gives "buffered", and an error callback gives "error".
        // startPlayLogic then plays again.
        media(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0)
        media(player).invokeErrorListener(1, 0)
        player.startPlayLogic()
        idle()
        // Idling past the 60 s duration lets playback complete, which sends "playDidEnd".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        val bar = ReflectionHelpers.getField<android.view.ViewGroup>(player, "bottomContainer")
        // Every child of the bottom bar is taken to be a TextView, and the buttons are found by
        // their labels.
        val buttons = (0 until bar.childCount).map { bar.getChildAt(it) as android.widget.TextView }
        buttons.first { it.text == "静音" }.performClick()
        // Clicking the "1.0X" button moves the speed to 1.25, as the last onSpeedChanged shows.
        buttons.first { it.text == "1.0X" }.performClick()
        assertEquals(listOf("playing", "pause", "playing", "buffered", "error", "playing", "playDidEnd"),
            sent(channel).filter { it != "controlViewAppeared" && it != "onMuteChanged" && it != "onSpeedChanged" })
        assertEquals(true, dart.lastCallToDart(channel, "onMuteChanged").arguments)
        assertEquals(1.25, dart.lastCallToDart(channel, "onSpeedChanged").arguments)
    }

    @Test
    fun fullScreenAndTheManagersFullState() {
        val (player, channel) = create()
        // The manager channel name is used exactly as spelled. It reports the full-screen state
        // across views.
        assertEquals("success false", call("fz_video_player_manger", "isFullState"))
        assertEquals("success true", call(channel, "fullScreen"))
        assertEquals("success true", call("fz_video_player_manger", "isFullState"))
        // Going full screen moves the player into the activity's content view.
        assertEquals(main.findViewById<View>(android.R.id.content), player.parent)
        assertEquals("success true", call(channel, "exitFullScreen"))
        // A second exit answers false because the view is no longer full screen.
        assertEquals("success false", call(channel, "exitFullScreen"))
        assertEquals("success false", call("fz_video_player_manger", "isFullState"))
        assertEquals(listOf("enterFullScreen", "exitFullScreen"), sent(channel).filter { it.endsWith("FullScreen") })
    }

    @Test
    fun danmakuScrollsTheGivenTextsAndCyclesWhenAsked() {
        val (player, channel) = create("danmakuEnable" to true, "isDanmakuCycle" to true)
        val danmaku = ReflectionHelpers.getField<View>(player, "danmakuView")
        // Reads the danmaku view's private "items" list and each item's private "text" field by
        // reflection.
        fun texts() = ReflectionHelpers.getField<List<Any>>(danmaku, "items").map { ReflectionHelpers.getField<String>(it, "text") }
        assertEquals("success true", call(channel, "setDanmakus", arrayListOf("好看", "加油")))
        assertEquals("success true", call(channel, "addDanmaku", "我来了"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        // After 900 ms, the added text sits between the two that were set.
        assertEquals(listOf("好看", "我来了", "加油"), texts())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        // With cycling on, another 800 ms brings the first text back to the end of the list.
        assertEquals("好看", texts().last())
    }

    @Test
    fun fullVideoViewAnswersItsMethodsAndSendsClose() {
        // Type 5 makes the full-window player, which answers "start" rather than "play".
        val (player, channel) = create("playerType" to 5, "looping" to true)
        player as FullScreenVideoPlayer
        assertEquals("success video stop", call(channel, "pause"))
        assertEquals("success video start", call(channel, "start"))
        assertTrue(player.isPlaying)
        // Seek here is also in seconds: 30 becomes 30_000 ms.
        assertEquals("success true", call(channel, "seek", 30))
        assertEquals(30_000, media(player).currentPositionRaw)
        assertEquals("success video stop", call(channel, "stop"))
        assertEquals("success video stop", call(channel, "resume"))
        assertEquals("success true", call(channel, "mute"))
        assertEquals("success true", call(channel, "replay"))
        assertEquals("success video reloadPlayer", call(channel, "reloadPlayer"))
        // This view answers exitFullScreen with false.
        assertEquals("success false", call(channel, "exitFullScreen"))
        // The back button reports "close" to Dart as the newest event.
        player.backButton.performClick()
        assertEquals("close", sent(channel).last())
    }

    @Test
    fun theActivityPausePausesWhatPlaysAndResumeRestartsOnlyThat() {
        val (video, _) = create()
        val (living, livingChannel) = create("playerType" to 3)
        val (normal, normalChannel) = create("playerType" to 0)
        // The normal player is paused from Dart before the activity pauses. This tells "paused by
        // the user" apart from "paused by the lifecycle".
        call(normalChannel, "pause")
        controller.pause()
        assertFalse((video as StandardGSYVideoPlayer).isPlaying || (living as StandardGSYVideoPlayer).isPlaying)
        controller.resume()
        idle()
        // On resume, the living player that was playing starts again, while the one already paused
        // from Dart stays paused.
        assertTrue((living as StandardGSYVideoPlayer).isPlaying)
        assertFalse((normal as StandardGSYVideoPlayer).isPlaying)
        // The living view does not handle seek, so it answers "notImplemented".
        assertEquals("notImplemented", call(livingChannel, "seek", 3))
    }

    companion object {
        /**
         * Media info is registered for these three URLs in the init block, so they are the only
         * sources the shadow player can prepare here.
         */
        const val URL = "https://video.example/a.mp4"
        const val OTHER = "https://video.example/b.mp4"
        const val HD = "https://video.example/a-hd.mp4"
    }
}
