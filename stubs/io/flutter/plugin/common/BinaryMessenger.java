// Stand-in for Flutter's BinaryMessenger: method calls pass as objects between the channels and the
// Dart side (the engine's DartExecutor), with no byte encoding.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Native side: the handler that answers the Dart side's calls on a channel. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Native side: a call to the Dart side; the callback, if any, gets Dart's reply. */
    void invokeMethod(String channel, MethodCall call, MethodChannel.Result callback);
}
