/*
 * Bridges a Flutter method channel named "ttsplugin" to the iFlytek speech SDK for text-to-speech
 * playback and dictation. All shared state (channel, synthesizer, recognizer, application and
 * activity) lives in the companion object, so the engine-attached instance and the handler
 * instance see the same objects. onAttachedToEngine sets the channel and application, the activity
 * callbacks keep mActivity current, and Dart must call initAppId before playback or recognition,
 * because until then mTts and mIat are null and their calls do nothing. Playback replies come from
 * TtsSynthesizerListener, while dictation both replies to the start call and pushes each result
 * back over the channel.
 */
package com.galvovex.ttsplugin

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import com.iflytek.cloud.SpeechSynthesizer
import com.iflytek.cloud.SpeechUtility
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** TtsPlugin */
class TtsPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    /**
     * Holding state here is required because onAttachedToEngine registers a fresh TtsPlugin as the
     * handler rather than this instance, so instance fields would be split between two objects.
     */
    companion object{
        /**
         * Public so callbacks can push events to Dart, such as ttsSpeechRecognizerComplete; it is
         * null until onAttachedToEngine runs.
         */
        var channel: MethodChannel? = null
        private var mTts: SpeechSynthesizer? = null;
        private var mApplication: Application? = null;
        // 语音听写对象
        private var mIat: SpeechRecognizer? = null;
        private var mActivity: Activity? = null;
        // 引擎类型
        private val mEngineType = SpeechConstant.TYPE_CLOUD
        // 默认发音人
        private val voicer = "xiaoyan"
        /**
         * Prefers the application context and falls back to the activity only when no application
         * was recorded, saving that activity's application for later calls. Calling it again
         * replaces both the synthesizer and the recognizer and resets the synthesis defaults.
         */
        fun initSpeechSynthesizer(activity: Activity?,appID: String?) {
            var sContext: Context? = mApplication?.applicationContext;
            if (sContext==null)
            {
                sContext = activity;
                mApplication = activity?.application;
            }
            Log.i("ttsPlugin","appID:$appID")
            // The utility is created before the synthesizer and recognizer so they are built with
            // this appid; a null appID becomes the literal text "appid=null" through string
            // templating.
            SpeechUtility.createUtility(sContext, "appid=$appID")
            // InitListener reports asynchronously and only logs, so initAppId replies true whether
            // or not engine setup succeeded.
            mTts =
                SpeechSynthesizer.createSynthesizer(sContext, InitListener { code ->
                    if (code != ErrorCode.SUCCESS) {
                        Log.i("ttsPlugin","初始化失败,错误码：$code")
                    } else {
                        // 初始化成功，之后可以调用startSpeaking方法
                        Log.i("ttsPlugin","初始化成功")
                    }
                });
            mIat = SpeechRecognizer.createRecognizer(sContext, InitListener { code ->
                        if (code != ErrorCode.SUCCESS) {
                            Log.i("ttsPlugin","初始化失败,错误码：$code")
                        } else {
                            Log.i("ttsPlugin","初始化成功")
                        }
                    })
            // Runs after mTts is assigned; if creation returned null, every setParameter call in
            // setParam is skipped by the safe calls.
            setParam();
        }
        /**
         * Clears all synthesis parameters first, then writes defaults; since mEngineType is fixed
         * to TYPE_CLOUD, the cloud branch with voice "xiaoyan" and speed, pitch and volume "50" is
         * the one taken.
         */
        private fun setParam() { // 清空参数
            mTts?.setParameter(SpeechConstant.PARAMS, null)
            // 根据合成引擎设置相应参数
            if (mEngineType == SpeechConstant.TYPE_CLOUD) {
                mTts?.setParameter(
                    SpeechConstant.ENGINE_TYPE,
                    SpeechConstant.TYPE_CLOUD
                )
                // 设置在线合成发音人
                mTts?.setParameter(SpeechConstant.VOICE_NAME, voicer)
                //设置合成语速
                mTts?.setParameter(SpeechConstant.SPEED, "50")
                //设置合成音调
                mTts?.setParameter(SpeechConstant.PITCH, "50")
                //设置合成音量
                mTts?.setParameter(SpeechConstant.VOLUME, "50")
            } else {
                mTts?.setParameter(
                    SpeechConstant.ENGINE_TYPE,
                    SpeechConstant.TYPE_LOCAL
                )
                // 设置本地合成发音人 voicer为空
                mTts?.setParameter(SpeechConstant.VOICE_NAME, "")
            }

            //设置播放器音频流类型
            mTts?.setParameter(SpeechConstant.STREAM_TYPE, "3")
            // 设置播放合成音频是否打断音乐播放
            mTts?.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "false")
        }
    }
    
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The name must match the channel name used on the Dart side, or no calls arrive.
        val methodChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "ttsplugin")
        channel=methodChannel;
        methodChannel.setMethodCallHandler(TtsPlugin());
        val context = flutterPluginBinding.applicationContext;
        // The cast throws ClassCastException if the binding's application context is not an
        // Application.
        mApplication = context as Application;
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
       when (call.method) {
            "getPlatformVersion" -> {
                result.success("Android ${Build.VERSION.RELEASE}")
            }
            "initAppId"->{
                // initAppId takes the appid as the bare argument, not in a map.
                val str = call.arguments<String>()
                initSpeechSynthesizer(mActivity,str)
                result.success(true)
            }
            "ttsPlay" -> {
                val ttsText: String? = call.argument("text");
                // The !! makes isBoy mandatory: a missing or null value throws before anything is
                // spoken.
                val isBoy = call.argument<Boolean?>("isBoy")!!
                val speed = call.argument<String?>("speed")
                val pitch = call.argument<String?>("pitch")
                val volume = call.argument<String?>("volume")
                // The chosen voice overwrites the setParam default and stays in effect for later
                // calls until changed again.
                if(isBoy){
                    mTts?.setParameter(SpeechConstant.VOICE_NAME, "vixf")
                    Log.i("科大讯飞语音播放插件","设置了男声")
                }else{
                    mTts?.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan")
                    Log.i("科大讯飞语音播放插件","设置了女声")
                }
                // Missing values fall back to "50"; for example speed "70" with no pitch gives
                // speed "70" and pitch "50".
                mTts?.setParameter(SpeechConstant.SPEED, speed ?: "50");
                mTts?.setParameter(SpeechConstant.PITCH, pitch ?: "50");
                mTts?.setParameter(SpeechConstant.VOLUME, volume ?:"50");
                Log.i("科大讯飞语音播放插件","要播报语音了  $ttsText speed:$speed pitch:$pitch volume:$volume")
                // Any speech still playing is stopped first, so a new ttsPlay interrupts the
                // previous text instead of overlapping it.
                if (null != ttsText && null != mTts) {
                    if (mTts!!.isSpeaking()) {
                        mTts!!.stopSpeaking();
                    }
                    // The reply to ttsPlay is sent by TtsSynthesizerListener; with no text or no
                    // synthesizer it is false.
                    mTts!!.startSpeaking(ttsText, TtsSynthesizerListener(result));
                } else {
                    result.success(false)
                }
            }
            "ttsPause" -> {
                // Pause, resume and stop all reply true immediately, even when mTts is null and
                // nothing happened.
                mTts?.pauseSpeaking();
                result.success(true)
            }
            "ttsResume" -> {
                mTts?.resumeSpeaking();
                result.success(true)
            }
            "ttsStop" -> {
                mTts?.stopSpeaking();
                result.success(true)
            }
            "ttsSpeechRecognizerStart" -> {
                // 清空语法和领域参数
                mIat?.setParameter(SpeechConstant.CLOUD_GRAMMAR, null)
                mIat?.setParameter(SpeechConstant.SUBJECT, null)
                // 设置返回结果格式
                mIat?.setParameter(SpeechConstant.RESULT_TYPE, "plain")
                // 设置听写引擎
                mIat?.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType)
                // 设置语言
                mIat?.setParameter(SpeechConstant.LANGUAGE, "zh_cn")
                // 设置语言区域
                mIat?.setParameter(SpeechConstant.ACCENT, "mandarin")
                mIat?.setParameter(SpeechConstant.VAD_BOS, "4000")
                mIat?.setParameter(SpeechConstant.VAD_EOS, "1000")
                mIat?.setParameter(SpeechConstant.ASR_PTT, "0")
                // 开始听写
                mIat?.startListening(object : RecognizerListener {
                    override fun onError(error: SpeechError?) {
                        Log.i("SpeechRecognizer","onError -- ${error?.message}")
                        // The error code is sent as text; a null error gives the code "null" and a
                        // null message.
                        result.error(error?.errorCode.toString(), error?.message, null)
                    }

                    override fun onBeginOfSpeech() {
                        Log.i("SpeechRecognizer","onBeginOfSpeech")
                    }

                    override fun onEndOfSpeech() {
                        Log.i("SpeechRecognizer","onEndOfSpeech")
                    }

                    override fun onResult(recognizerResult: RecognizerResult?, isLast: Boolean) {
                        Log.i("SpeechRecognizer","onResult -- ${recognizerResult?.resultString}")
                        // Each recognition result is pushed to Dart as ttsSpeechRecognizerComplete;
                        // the last one is also the reply to the start call, which is answered once.
                        channel?.invokeMethod("ttsSpeechRecognizerComplete",recognizerResult?.resultString)
                        if (isLast) {
                            result.success(recognizerResult?.resultString)
                        }
                    }

                    override fun onVolumeChanged(volume: Int, data: ByteArray?) {
                        Log.i("SpeechRecognizer","onVolumeChanged")
                    }

                    override fun onEvent(eventType: Int, arg1: Int, arg2: Int, bundle: Bundle?) {
                        Log.i("SpeechRecognizer","onEvent")
                    }
                })
            }
            "ttsSpeechRecognizerStop"->{
                // 停止录音
                mIat?.stopListening()
                result.success(true)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * Only logs; channel, mTts and mIat stay in the companion object after detaching.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.i("ttsPlugin","onDetachedFromEngine")
    }

    /**
     * With mActivity cleared, initSpeechSynthesizer still works through mApplication, which
     * onAttachedToEngine has already set.
     */
    override fun onDetachedFromActivity() {
        Log.i("ttsPlugin","onDetachedFromActivity")
        mActivity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        Log.i("ttsPlugin","onReattachedToActivityForConfigChanges")
        // The recreated activity replaces the old one so later initialisation falls back to a live
        // activity.
        mActivity = binding.activity
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        mActivity = binding.activity;
    }

    /**
     * Only logs; mActivity keeps the old activity until onReattachedToActivityForConfigChanges
     * replaces it.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        Log.i("ttsPlugin","onDetachedFromActivityForConfigChanges")
    }
}
