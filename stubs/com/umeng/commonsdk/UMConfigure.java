// Stand-in for the Umeng common SDK's UMConfigure. The served Umeng AAR does not load on a JVM
// (its classes fail bytecode verification), so this records the configuration it is given in
// memory and logs it; it sends nothing anywhere.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UMConfigure {
    /** What the SDK was given, one line each, oldest first. */
    public static final List<String> records = new ArrayList<>();

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }

    private static void record(String line) {
        records.add(line);
        Log.i("UMConfigure", line);
    }

    public static void setLogEnabled(boolean enabled) {
        record("setLogEnabled " + enabled);
    }

    public static void preInit(Context context, String appKey, String channel) {
        record("preInit appKey=" + appKey + " channel=" + channel + " context=" + name(context));
    }

    public static void init(Context context, int deviceType, String pushSecret) {
        record("init deviceType=" + deviceType + " context=" + name(context));
    }

    public static void setEncryptEnabled(boolean enabled) {
        record("setEncryptEnabled " + enabled);
    }

    public static void setProcessEvent(boolean enabled) {
        record("setProcessEvent " + enabled);
    }
}
