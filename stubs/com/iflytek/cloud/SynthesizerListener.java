// Stand-in for the iFlytek speech SDK (not served): what the synthesizer reports; here only the end of speaking.
package com.iflytek.cloud;

public interface SynthesizerListener {
    /** Speaking ended: error is null when the whole text was spoken. */
    void onCompleted(SpeechError error);
}
