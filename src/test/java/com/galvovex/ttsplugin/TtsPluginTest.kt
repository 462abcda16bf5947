/*
 * Robolectric tests of the ttsplugin channel against the shadow TextToSpeech and SpeechRecognizer.
 * The init block registers one female and one male Chinese voice and sets the app id. ttsPlay
 * picks a voice from isBoy, speaks, and answers only once the utterance finishes on the main
 * looper. A later play or a stop answers the earlier reply with an error. Recognition both pushes
 * its result to Dart and answers the start call.
 */
package com.galvovex.ttsplugin

import android.os.Bundle
import android.os.Looper
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice

import com.dravator.client.MainActivity

import java.util.Locale

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class TtsPluginTest {
    private val dart = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine.dartExecutor

    init {
        // The voice names contain "#female" and "#male", which the tests check against the voice
        // picked for isBoy.
        for (name in listOf("cmn-cn-x-a#female_1-local", "cmn-cn-x-b#male_1-local")) {
            ShadowTextToSpeech.addVoice(Voice(name, Locale.CHINA, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, emptySet()))
        }
        assertEquals("success true", dart.call("ttsplugin", "initAppId", "app-1").toString())
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun tts() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
    /**
     * isBoy may be null, so the failure case can be sent.
     */
    private fun play(text: String, isBoy: Boolean?, vararg more: Pair<String, String>) =
        dart.call("ttsplugin", "ttsPlay", hashMapOf<String, Any?>("text" to text, "isBoy" to isBoy, *more))

    @Test
    fun playSpeaksWithTheFemaleVoiceAndTheGivenSettingsThenAnswersOnce() {
        val reply = play("你好", false, "speed" to "60", "pitch" to "40", "volume" to "80")
        assertEquals("你好", tts().lastSpokenText)
        assertTrue(tts().currentVoice.name.contains("#female"))
        val engine = ReflectionHelpers.getField<Bundle>(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams")
        // Speed "60" gives rate 120 and pitch "40" gives 80, each twice the given number. Volume
        // "80" becomes 0.8.
        assertEquals(120, engine.getInt("rate"))
        assertEquals(80, engine.getInt("pitch"))
        assertEquals(0.8f, ShadowTextToSpeech.getLastParams()!!.getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME))
        // The reply stays pending until idling lets the utterance complete.
        assertEquals(null, reply.kind)
        idle()
        assertEquals("success true", reply.toString())
    }

    @Test
    fun playWithTheMaleVoiceAndDefaultsAndASecondPlayStopsTheFirst() {
        val first = play("第一句", true)
        assertTrue(tts().currentVoice.name.contains("#male"))
        // With no settings, rate is 100 and volume is 0.5.
        assertEquals(100, ReflectionHelpers.getField<Bundle>(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams").getInt("rate"))
        assertEquals(0.5f, ShadowTextToSpeech.getLastParams()!!.getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME))
        val second = play("第二句", true)
        // Starting the second play answers the first with this error before anything is idled.
        assertEquals("error 20017: speaking stopped", first.toString())
        idle()
        assertEquals("success true", second.toString())
        assertEquals(listOf("第一句", "第二句"), tts().spokenTextList)
    }

    @Test
    fun pauseResumeAndStopReachTheEngine() {
        val reply = play("一段话", false)
        assertEquals("success true", dart.call("ttsplugin", "ttsPause", null).toString())
        // Pause stops the engine, and the play reply stays unanswered even after idling.
        assertTrue(tts().isStopped)
        idle()
        assertEquals(null, reply.kind)
        assertEquals("success true", dart.call("ttsplugin", "ttsResume", null).toString())
        // Resume speaks the whole text again from its start.
        assertEquals(listOf("一段话", "一段话"), tts().spokenTextList)
        assertEquals("success true", dart.call("ttsplugin", "ttsStop", null).toString())
        // Stop answers the still-pending play with the same error a second play would give.
        assertEquals("error 20017: speaking stopped", reply.toString())
    }

    @Test
    fun playWithoutIsBoyFails() {
        // A missing isBoy answers with an error.
        assertEquals("error", play("你好", null).kind)
    }

    @Test
    fun recognizerPushesAndAnswersTheResultAndStops() {
        val reply = dart.call("ttsplugin", "ttsSpeechRecognizerStart", null)
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        // Recognition is asked for in "zh-cn".
        assertEquals("zh-cn", recognizer.lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        recognizer.triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("打开首页")) })
        assertEquals("打开首页", dart.lastCallToDart("ttsplugin", "ttsSpeechRecognizerComplete").arguments)
        assertEquals("success 打开首页", reply.toString())
        assertEquals("success true", dart.call("ttsplugin", "ttsSpeechRecognizerStop", null).toString())
        val failed = dart.call("ttsplugin", "ttsSpeechRecognizerStart", null)
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        // Recognizer errors are answered as "error <code>: SpeechRecognizer error <code>", here
        // with ERROR_NO_MATCH.
        assertEquals("error 7: SpeechRecognizer error 7", failed.toString())
    }
}
