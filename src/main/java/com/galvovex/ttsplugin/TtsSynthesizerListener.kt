package com.galvovex.ttsplugin

import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SynthesizerListener

import io.flutter.plugin.common.MethodChannel

/**
 * 播报结束时回复 ttsPlay：播完回复 true，出错（包括被停止）回复错误；只回复一次
 */
class TtsSynthesizerListener(private val result: MethodChannel.Result) : SynthesizerListener {
    private var answered = false

    override fun onCompleted(error: SpeechError?) {
        if (answered) {
            return
        }
        answered = true
        if (error == null) {
            result.success(true)
        } else {
            result.error(error.errorCode.toString(), error.message, null)
        }
    }
}
