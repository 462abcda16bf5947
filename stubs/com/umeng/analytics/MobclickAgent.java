// Stand-in for the Umeng analytics MobclickAgent (see UMConfigure): records events with their
// attributes and page views in memory and logs them; it sends nothing anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    /** What the SDK was given, one line each, oldest first. */
    public static final List<String> records = new ArrayList<>();

    public enum PageMode { AUTO }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }

    private static void record(String line) {
        records.add(line);
        Log.i("MobclickAgent", line);
    }

    public static void setPageCollectionMode(PageMode mode) {
        record("setPageCollectionMode " + mode);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        record("onEventObject " + name(context) + " " + eventId + " " + map);
    }

    public static void onEvent(Context context, String eventId) {
        record("onEvent " + name(context) + " " + eventId);
    }

    public static void onPageStart(String pageName) {
        record("onPageStart " + pageName);
    }

    public static void onPageEnd(String pageName) {
        record("onPageEnd " + pageName);
    }

    public static void onResume(Context context) {
        record("onResume " + name(context));
    }

    public static void onPause(Context context) {
        record("onPause " + name(context));
    }
}
