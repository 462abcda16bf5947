/*
 * Bridges a Flutter method channel named "fz_umeng_plugin" to the Umeng analytics SDK on Android.
 * onAttachedToEngine creates the channel and onMethodCall sends each call by method name to a
 * private handler. Each handler forwards its arguments to UMConfigure or MobclickAgent and replies
 * true, and unknown names get notImplemented. The current Activity is set either by the second
 * constructor or by onAttachedToActivity, and it is the context for every SDK call, so calls that
 * arrive before an activity is set pass null.
 */
package com.example.fz_umeng_plugin

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class FzUmengPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    /**
     * Set only in onAttachedToEngine, and read again in onDetachedFromEngine, so that detach
     * relies on the attach having run first.
     */
    private lateinit var channel: MethodChannel
    /**
     * Stays null until an activity is supplied, and is passed to the SDK as it is, including when
     * it is null.
     */
    private var activity: Activity? = null

    /**
     * Leaves activity null until onAttachedToActivity runs.
     */
    constructor()

    constructor(activity: Activity) {
        this.activity = activity
    }

    companion object

    /**
     * Reads UMENG_CHANNEL from the application meta-data in the manifest. An unknown package, no
     * meta-data or an absent key gives "".
     */
    fun getChannel(context: Context): String {
        return try {
            val info = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // metaData is null when the manifest declares no meta-data, and getString gives null
            // for a missing key, so both cases fall through to "".
            info.metaData?.getString("UMENG_CHANNEL") ?: ""
        } catch (ignored: PackageManager.NameNotFoundException) {
            ""
        }
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.flutterEngine.dartExecutor, "fz_umeng_plugin")
        channel.setMethodCallHandler(this)
    }

    /**
     * The Dart names "onResume" and "onPause" map to onResumeActivity and onPauseActivity.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "init") {
            init(call, result)
        } else if (call.method == "event") {
            event(call, result)
        } else if (call.method == "beginLogPageView") {
            beginLogPageView(call, result)
        } else if (call.method == "endLogPageView") {
            endLogPageView(call, result)
        } else if (call.method == "onResume") {
            onResumeActivity(call, result)
        } else if (call.method == "onPause") {
            onPauseActivity(call, result)
        } else if (call.method == "preInit") {
            preInit(call, result)
        } else {
            result.notImplemented()
        }
    }

    /**
     * The logEnable and encrypt flags take effect only when the argument is the Boolean true, so a
     * missing key, "true" as a string or 1 all disable them. preInit runs before init in this
     * handler.
     */
    private fun init(call: MethodCall, result: Result) {
        // 设置日志
        UMConfigure.setLogEnabled(if (call.hasArgument("logEnable")) call.argument<Any>("logEnable") == true else false)
        // Any argument type is turned into its string form, so 12345 becomes "12345", and a
        // missing key gives an empty key.
        val appKey = if (call.hasArgument("appKey")) "${call.argument<Any>("appKey")}" else ""
        // The channel comes from this activity's manifest meta-data, and it is "" when there is no
        // activity.
        UMConfigure.preInit(
            activity,
            appKey,
            activity?.let { getChannel(it) } ?: ""
        )

        // 初始化
        UMConfigure.init(activity, 1, "")
        // 加密
        UMConfigure.setEncryptEnabled(if (call.hasArgument("encrypt")) call.argument<Any>("encrypt") == true else false)
        // 子进程事件统计
        UMConfigure.setProcessEvent(true)
        // 自动采集页面访问
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        result.success(true)
    }

    /**
     * When the "map" key is present, its value goes through onEventObject as event attributes.
     * Without it, onEvent receives only the eventId.
     */
    private fun event(call: MethodCall, result: Result) {
        if (call.hasArgument("map")) {
            val map: Map<String, Any>? = call.argument("map")
            MobclickAgent.onEventObject(activity, call.argument("eventId"), map)
        } else {
            MobclickAgent.onEvent(activity, call.argument<String>("eventId"))
        }
        result.success(true)
    }

    /**
     * Dart is expected to pair this with endLogPageView using the same pageName.
     */
    private fun beginLogPageView(call: MethodCall, result: Result) {
        MobclickAgent.onPageStart(call.argument("pageName"))
        result.success(true)
    }

    private fun endLogPageView(call: MethodCall, result: Result) {
        MobclickAgent.onPageEnd(call.argument("pageName"))
        result.success(true)
    }

    /**
     * Uses whatever activity is stored at the time of the call, not the caller's own screen.
     */
    private fun onResumeActivity(call: MethodCall, result: Result) {
        MobclickAgent.onResume(activity)
        result.success(true)
    }

    private fun onPauseActivity(call: MethodCall, result: Result) {
        MobclickAgent.onPause(activity)
        result.success(true)
    }

    /**
     * Passes an empty key and channel and does not read the manifest, unlike the preInit step
     * inside init.
     */
    private fun preInit(call: MethodCall, result: Result) {
        UMConfigure.preInit(activity, "", "")
        result.success(true)
    }

    /**
     * Only removes the handler, and the channel object itself is kept.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    /**
     * Replaces any activity given to the constructor.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    /**
     * These callbacks do nothing, so activity keeps the last value that was set even after a
     * detach.
     */
    override fun onDetachedFromActivityForConfigChanges() {}

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {}

    override fun onDetachedFromActivity() {}
}
