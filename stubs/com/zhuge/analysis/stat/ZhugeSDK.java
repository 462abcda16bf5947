// Stand-in for the Zhuge analytics SDK (not served): records what it is given (config, events with
// their attributes) in memory and logs it; it sends nothing anywhere.
package com.zhuge.analysis.stat;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ZhugeSDK {
    private static final String TAG = "ZhugeSDK";
    private static final ZhugeSDK INSTANCE = new ZhugeSDK();
    /** What the SDK was given, one line each, oldest first. */
    public final List<String> records = new ArrayList<>();

    public static ZhugeSDK getInstance() {
        return INSTANCE;
    }

    private void record(String line) {
        records.add(line);
        Log.i(TAG, line);
    }

    public void openExceptionTrack() {
        record("openExceptionTrack");
    }

    public void setUploadURL(String host, String path) {
        record("setUploadURL " + host + " " + path);
    }

    public void initWithParam(Context context, ZhugeParam param) {
        record("init appKey=" + param.appKey + " channel=" + param.appChannel);
    }

    public void openLog() {
        record("openLog");
    }

    public void identify(Context context, String userId, HashMap<?, ?> properties) {
        record("identify " + userId + " " + properties);
    }

    public void track(Context context, String eventName, HashMap<?, ?> properties) {
        record("track " + eventName + " " + properties);
    }

    public void trackRevenue(Context context, HashMap<?, ?> properties) {
        record("trackRevenue " + properties);
    }

    public void startTrack(String eventName) {
        record("startTrack " + eventName);
    }

    public void endTrack(String eventName, JSONObject properties) {
        record("endTrack " + eventName + " " + properties);
    }
}
