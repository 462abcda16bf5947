// Stand-in for the iFlytek speech SDK (not served): speaking is handed to the platform
// TextToSpeech. The voice name picks a male ("vixf") or female platform voice where the engine names
// one so (#male / #female), speed and pitch (0 to 100, 50 normal) become its rate and pitch, volume
// (0 to 100) and stream type go with each utterance. The platform has no pause: pausing stops the
// utterance and resuming speaks it again from the last word reached.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private final TextToSpeech tts;
    private final Map<String, String> params = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String text;
    private int spokenUpTo;
    private SynthesizerListener listener;
    private boolean paused;
    private int utterances;

    private SpeechSynthesizer(Context context, InitListener initListener) {
        tts = new TextToSpeech(context, status -> {
            if (initListener != null) {
                initListener.onInit(status == TextToSpeech.SUCCESS ? ErrorCode.SUCCESS : ErrorCode.ERROR_ENGINE_INIT_FAIL);
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onRangeStart(String utteranceId, int start, int end, int frame) {
                mainHandler.post(() -> spokenUpTo = offset(utteranceId) + start);
            }

            @Override
            public void onDone(String utteranceId) {
                mainHandler.post(() -> complete(utteranceId, null));
            }

            @Override
            public void onError(String utteranceId) {
                mainHandler.post(() -> complete(utteranceId, new SpeechError(ErrorCode.ERROR_ENGINE_INIT_FAIL, "TextToSpeech error")));
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
        return new SpeechSynthesizer(context, initListener);
    }

    /** PARAMS with a null value clears every parameter; another null value clears that one. */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    /** A text still being spoken, or paused, is stopped first. */
    public int startSpeaking(String text, SynthesizerListener listener) {
        if (this.listener != null) {
            stopSpeaking();
        }
        this.text = text;
        this.listener = listener;
        spokenUpTo = 0;
        paused = false;
        speak();
        return ErrorCode.SUCCESS;
    }

    private void speak() {
        boolean male = "vixf".equals(params.get(SpeechConstant.VOICE_NAME));
        if (tts.getVoices() != null) {
            for (Voice voice : tts.getVoices()) {
                if (voice.getName().contains(male ? "#male" : "#female")) {
                    tts.setVoice(voice);
                    break;
                }
            }
        }
        tts.setSpeechRate(number(SpeechConstant.SPEED) / 50f);
        tts.setPitch(number(SpeechConstant.PITCH) / 50f);
        Bundle utteranceParams = new Bundle();
        utteranceParams.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, number(SpeechConstant.VOLUME) / 100f);
        utteranceParams.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, (int) number(SpeechConstant.STREAM_TYPE, 3));
        // The id carries where this utterance starts in the text, so ranges map back to it.
        tts.speak(text.substring(spokenUpTo), TextToSpeech.QUEUE_FLUSH, utteranceParams, (++utterances) + ":" + spokenUpTo);
    }

    private float number(String key) {
        return number(key, 50);
    }

    private float number(String key, float fallback) {
        try {
            return Float.parseFloat(params.get(key));
        } catch (NullPointerException | NumberFormatException e) {
            return fallback;
        }
    }

    private static int offset(String utteranceId) {
        return Integer.parseInt(utteranceId.substring(utteranceId.indexOf(':') + 1));
    }

    /** Only the newest utterance of the text being spoken, not paused, reports, once. */
    private void complete(String utteranceId, SpeechError error) {
        if (listener != null && !paused && utteranceId.startsWith(utterances + ":")) {
            SynthesizerListener done = listener;
            listener = null;
            done.onCompleted(error);
        }
    }

    public boolean isSpeaking() {
        return listener != null && !paused;
    }

    /** The text being spoken ends with an interrupt error. */
    public void stopSpeaking() {
        SynthesizerListener stopped = listener;
        listener = null;
        paused = false;
        tts.stop();
        if (stopped != null) {
            stopped.onCompleted(new SpeechError(ErrorCode.ERROR_INTERRUPT, "speaking stopped"));
        }
    }

    public void pauseSpeaking() {
        if (isSpeaking()) {
            paused = true;
            tts.stop();
        }
    }

    public void resumeSpeaking() {
        if (paused && listener != null) {
            paused = false;
            speak();
        }
    }
}
