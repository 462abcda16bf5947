/*
 * Forwards analytics calls from Flutter to the analytics SDK on Android. Flutter sends a method
 * name with a positional argument list, and onMethodCall checks the arguments and dispatches on
 * the name. Each private helper reads list elements by index and calls the SDK singleton, then the
 * dispatcher replies with null. The Context captured at registration, by registerWith or
 * onAttachedToEngine, is shared state that init passes to the SDK.
 */
package com.garsaren.zhuge;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zhuge.analysis.stat.ZhugeParam;
import com.zhuge.analysis.stat.ZhugeSDK;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ZhugePlugin implements FlutterPlugin, MethodCallHandler {


  /**
   * These strings must match the method names the Dart side sends exactly, including the plural in
   * getPlatformVersions.
   */
  static final String GarsarenAnalyticMethodInit = "init";
  static final String GarsarenAnalyticMethodTrack = "track";
  static final String GarsarenAnalyticMethodIdentify = "identify";
  static final String GarsarenAnalyticMethodTrackRevenue = "trackRevenue";
  static final String GarsarenAnalyticMethodTrackStart = "trackStart";
  static final String GarsarenAnalyticMethodTrackEnd = "trackEnd";
  static final String GarsarenAnalyticMethodDebugEnable = "debugEnable";
  static final String GarsarenAnalyticMethodGetPlatformVersion = "getPlatformVersions";
  private static final String TAG = "GarsarenPlugin == ";

  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel channel;
  /**
   * Holds the application context from the registration path in use; init reads it, so
   * registration must come before an init call.
   */
  private Context fContext;

  // Registration entry point for projects that still use the old plugin API.
  public static void registerWith(Registrar registrar) {
    // This channel stays local and is not stored in the channel field, and it listens on
    // "garsaren", not the "zhuge" name used by onAttachedToEngine.
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "garsaren");
    final ZhugePlugin plugin = new ZhugePlugin();
    plugin.fContext = registrar.context();
    channel.setMethodCallHandler(plugin);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {

    final String method = call.method;
    // A cast failure here throws if the Dart side sends anything other than a list or null.
    final List args = (List) call.arguments;

    // 有参数的方法判空
    if (args!=null){
      Log.i(TAG,args.toString());
    }else if (!method.equals(GarsarenAnalyticMethodGetPlatformVersion)){
      // The exception leaves the handler without replying through result. An unknown method sent
      // with null arguments therefore throws here and never reaches notImplemented.
      throw new RuntimeException("method " + method + " must have args");
    }

    switch (method) {
      case GarsarenAnalyticMethodInit:
        this.init(args);
        result.success(null);
        break;
      case GarsarenAnalyticMethodTrack:
        this.track(args);
        result.success(null);
        break;
      case GarsarenAnalyticMethodIdentify:
        this.trackIdentify(args);
        result.success(null);
        break;
      case GarsarenAnalyticMethodTrackRevenue:
        this.trackRevenue(args);
        result.success(null);
        break;
      case GarsarenAnalyticMethodTrackStart:
        this.startTrack(args);
        result.success(null);
        break;
      case GarsarenAnalyticMethodTrackEnd:
        this.endTrack(args);
        result.success(null);
        break;
      case GarsarenAnalyticMethodDebugEnable:
        this.debugEnable(args);
        result.success(null);
        break;
      case GarsarenAnalyticMethodGetPlatformVersion:
        // Builds a string such as "Android " followed by the device's release string, and is the
        // only branch that accepts null arguments.
        result.success("Android " + android.os.Build.VERSION.RELEASE);
        break;
      default:
        result.notImplemented();
    }

  }

  /**
   * 初始化的方法
   */
  private void init(List args) {
    // 2.实现Exception事件捕获
    ZhugeSDK.getInstance().openExceptionTrack();
    // Positions are fixed: 0 is the app key, 1 the upload host, 2 the upload path. Exception
    // tracking is already switched on before these casts run, even if one of them fails.
    final String appKey = (String) args.get(0);
    final String uploadHost = (String) args.get(1);
    final String uploadPath = (String) args.get(2);

    // 3.通过域名配置多个集群
    ZhugeSDK.getInstance().setUploadURL(uploadHost, uploadPath);
    // 4.初始化SDK
    ZhugeParam mParam = new ZhugeParam.Builder()
            .appKey(appKey)
            .appChannel("garsaren")
            .build();
    // fContext is assigned in onAttachedToEngine or registerWith, and the upload URL is set before this call.
    ZhugeSDK.getInstance().initWithParam(fContext, mParam);
  }

  /**
   * 开启调式日志
   */
  private void debugEnable(List args) {
    final Boolean enable = (Boolean) args.get(0);
    // Only true turns logging on, and false leaves the logging state unchanged.
    if (enable) {
      ZhugeSDK.getInstance().openLog();
    }
  }

  /**
   * identify()
   */
  private void trackIdentify(List args) {
    String eventName = (String) args.get(0);
    HashMap eventAttr = (HashMap) args.get(1);

    // Element 0 goes through the empty-name check and element 1 is passed as the attribute map.
    ZhugeSDK.getInstance().identify(null, assertEventName(eventName), eventAttr);
  }

  /**
   * track()
   */
  private void track(List args) {
    String eventName = (String) args.get(0);
    HashMap eventAttr = (HashMap) args.get(1);

    // Same list layout as identify: element 0 is the name and element 1 the attribute map.
    ZhugeSDK.getInstance().track(null, assertEventName(eventName), eventAttr);
  }

  /**
   * trackRevenue()
   */
  private void trackRevenue(List args) {
    HashMap trackRevenue = (HashMap) args.get(0);
    // Revenue takes a single map at index 0, with no name element.
    ZhugeSDK.getInstance().trackRevenue(null, trackRevenue);
  }

  /**
   * trackStart()
   */
  private void startTrack(List args) {
    final  String eventName = (String) args.get(0);
    // Only element 0 is read, so any further elements are ignored.
    ZhugeSDK.getInstance().startTrack(assertEventName(eventName));
  }

  /**
   * trackEnd()
   */
  private void endTrack(List args) {
    String eventName = (String) args.get(0);
    HashMap eventAttr = (HashMap) args.get(1);

    // Unlike track, trackEnd wraps the attribute map in a JSONObject before handing it to the SDK.
    JSONObject jsonObject = new JSONObject(eventAttr);
    ZhugeSDK.getInstance().endTrack(assertEventName(eventName), jsonObject);
  }

  /**
   * check eventName
   */
  private String assertEventName(String eventName) {
    // The check only logs, so a null or empty name such as "" is still returned and passed on to
    // the SDK.
    if (TextUtils.isEmpty(eventName)) {
      Log.d(TAG, "事件名为空，请检查代码");
    }
    return eventName;
  }

  private JSONObject assertProperties(Map eventAttr) {
    JSONObject jsonObject = null;
    if (eventAttr != null) {
      jsonObject = new JSONObject(eventAttr);
    } else {
      Log.d(TAG, "传入的属性为空");
    }
    return jsonObject;
  }


  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    // This path listens on "zhuge", so Dart code must use the channel name that matches how the
    // plugin was registered.
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "zhuge");
    channel.setMethodCallHandler(this);
    // The application context is taken, rather than an activity, so it stays valid across activity
    // changes.
    fContext = flutterPluginBinding.getApplicationContext();
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Only the handler is cleared, so calls arriving after detach go unanswered by this plugin,
    // while fContext is kept.
    channel.setMethodCallHandler(null);
  }

  private void privateOnAttachedToEngine(BinaryMessenger messenger) {
    channel = new MethodChannel(messenger, "garsaren");
    channel.setMethodCallHandler(this);
  }
}
