// Stand-in for the iFlytek speech SDK (not served): listening is handed to the platform
// SpeechRecognizer. Language and accent choose the recognition language, vad_eos the silence that
// ends the speech; the best platform result is the result text.
package com.iflytek.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private final android.speech.SpeechRecognizer recognizer;
    private final Map<String, String> params = new HashMap<>();

    private SpeechRecognizer(Context context) {
        recognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(context);
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        boolean available = android.speech.SpeechRecognizer.isRecognitionAvailable(context);
        SpeechRecognizer speechRecognizer = new SpeechRecognizer(context);
        if (initListener != null) {
            initListener.onInit(available ? ErrorCode.SUCCESS : ErrorCode.ERROR_ENGINE_INIT_FAIL);
        }
        return speechRecognizer;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener listener) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        String language = params.get(SpeechConstant.LANGUAGE);
        if (language != null) {
            // "zh_cn" with the accent "mandarin" is Mandarin Chinese: zh-CN
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language.replace('_', '-'));
        }
        String silence = params.get(SpeechConstant.VAD_EOS);
        if (silence != null) {
            intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, Long.parseLong(silence));
        }
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
                listener.onBeginOfSpeech();
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                // The volume passed on is the platform's RMS dB value cast to int, with null audio
                // data; iFlytek reports a 0 to 30 volume along with the recorded bytes.
                listener.onVolumeChanged((int) rmsdB, null);
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
                listener.onEndOfSpeech();
            }

            @Override
            public void onError(int error) {
                listener.onError(new SpeechError(error, "SpeechRecognizer error " + error));
            }

            @Override
            public void onResults(Bundle results) {
                ArrayList<String> texts = results.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
                // Only one final result arrives, with isLast true, holding the plain best text;
                // iFlytek sends results as JSON pieces by default and flags the last one.
                listener.onResult(new RecognizerResult(texts == null || texts.isEmpty() ? "" : texts.get(0)), true);
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
                listener.onEvent(eventType, 0, 0, params);
            }
        });
        recognizer.startListening(intent);
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        recognizer.stopListening();
    }
}
