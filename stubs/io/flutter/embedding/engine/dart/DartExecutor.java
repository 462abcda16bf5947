// Stand-in for the Flutter engine's DartExecutor: the place where the Dart side sits. It sends the
// Dart side's calls to the native handlers and hands back their replies, answers the calls native
// code makes to Dart through Dart-side handlers (a call nobody answers gets notImplemented), keeps
// every call made to Dart, and creates platform views in the attached activity.
package io.flutter.embedding.engine.dart;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private static final String TAG = "DartExecutor";
    private final FlutterEngine engine;
    private final Map<String, MethodChannel.MethodCallHandler> nativeHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    /** Every call native code made to Dart, with its channel, oldest first. */
    public final List<Map.Entry<String, MethodCall>> callsToDart = new ArrayList<>();
    private int nextViewId;

    public DartExecutor(FlutterEngine engine) {
        this.engine = engine;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            nativeHandlers.remove(channel);
        } else {
            nativeHandlers.put(channel, handler);
        }
    }

    @Override
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result callback) {
        callsToDart.add(new AbstractMap.SimpleEntry<>(channel, call));
        MethodChannel.Result result = callback != null ? callback : new Reply();
        MethodChannel.MethodCallHandler handler = dartHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    /** Dart side: the handler that answers native calls on a channel (null: nobody answers). */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    /** Dart side: the newest call native code made to Dart on this channel and method, or null. */
    public MethodCall lastCallToDart(String channel, String method) {
        for (int i = callsToDart.size() - 1; i >= 0; i--) {
            Map.Entry<String, MethodCall> entry = callsToDart.get(i);
            if (entry.getKey().equals(channel) && entry.getValue().method.equals(method)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Dart side: invokes a method on a channel. As in Flutter, a channel with no handler answers
     * notImplemented and an exception thrown by the handler becomes an error reply. The reply may
     * come later, when the native side answers.
     */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = nativeHandlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return reply;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to handle method call " + channel + " " + method, e);
            reply.error("error", e.getMessage(), null);
        }
        return reply;
    }

    /** Dart side: creates a platform view of a registered type and shows it in the activity. */
    public PlatformView createPlatformView(String viewType, Object args) {
        PlatformViewFactory factory = engine.getPlatformViewRegistry().getFactory(viewType);
        if (factory == null) {
            throw new IllegalArgumentException("No platform view factory for " + viewType);
        }
        Activity activity = engine.getPlugins().getActivity();
        PlatformView view = factory.create(activity, nextViewId++, args);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(view.getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** One reply as the Dart side sees it. */
    public static final class Reply implements MethodChannel.Result {
        /** null until answered, then "success", "error" or "notImplemented". */
        public String kind;
        public Object value;
        public String errorMessage;
        public Object errorDetails;

        @Override
        public void success(Object result) {
            answer("success", result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answer("error", errorCode);
            this.errorMessage = errorMessage;
            this.errorDetails = errorDetails;
        }

        @Override
        public void notImplemented() {
            answer("notImplemented", null);
        }

        private void answer(String kind, Object value) {
            if (this.kind != null) {
                throw new IllegalStateException("Reply already submitted");
            }
            this.kind = kind;
            this.value = value;
        }

        @Override
        public String toString() {
            if (kind == null) {
                return "(no reply yet)";
            }
            if ("error".equals(kind)) {
                return "error " + value + ": " + errorMessage;
            }
            return "success".equals(kind) ? "success " + value : kind;
        }
    }
}
