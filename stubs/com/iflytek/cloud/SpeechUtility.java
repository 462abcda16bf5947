// Stand-in for the iFlytek speech SDK (not served): the app-wide setup (the app id is not needed by the platform engines).
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    /**
     * The params are ignored here, while the iFlytek SDK reads the appid from them.
     */
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
