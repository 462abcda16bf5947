/*
 * Connects the Flutter method channel "dravator_xycloud" to XYCloudManager and registers the
 * "XYCloudFlutterWebView" view factory. Incoming calls are dispatched by method name, and most
 * reply at once. openScanPage instead keeps its Result in activityResult until the activity-result
 * listener answers it. onAttachedToActivity must run before any call that uses activity, because
 * the lateinit field throws if it is read earlier.
 */
package net.dravator.xycloud.dravator_xycloud

import android.app.Activity
import android.content.Context

import com.dravator.client.log.Logger

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/**
 * Flutter 侧插件
 */
class DravatorXycloudPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    /**
     * Read by openCloudPage, openScanPage and handleScanResult, and replaced on every attach or
     * reattach.
     */
    private lateinit var activity: Activity
    /**
     * Holds the Result from openScanPage until the scan activity returns (null when cancelled); a
     * newer request replaces it.
     */
    internal var activityResult: Result? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "dravator_xycloud")
        channel.setMethodCallHandler(this)
        XYCloudManager.setMethodChannel(channel)
        context = flutterPluginBinding.applicationContext

        // 注册 Platform View
        flutterPluginBinding
            .platformViewRegistry
            .registerViewFactory("XYCloudFlutterWebView", XYCloudWebViewFactory())
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            // 全局变量配置（appId / appSecret / themeColor / userAgent）
            "setCloudGlobalConfig" -> {
                // A missing argument falls back to a default: an empty string for the credentials,
                // false for debug, and fixed strings for the theme color and user agent.
                XYCloudManager.setCloudAppId(call.argument("appId") ?: "")
                XYCloudManager.setCloudAppKey(call.argument("appKey") ?: "")
                XYCloudManager.setCloudAppSecret(call.argument("appSecret") ?: "")
                XYCloudManager.setCloudIsDebug(call.argument("isDebug") ?: false)
                XYCloudManager.setCloudThemeColor(call.argument("themeColor") ?: "#f38242")
                XYCloudManager.setCloudUserAgent(call.argument("userAgent") ?: "dravator DV/1")
                result.success(null)
            }

            // 打开 WebView 页面
            "openCloudPage" -> {
                // Uses Kotlin's toString on the raw arguments, so absent arguments are passed on
                // as the string "null".
                XYCloudManager.openCloudActivity(activity, call.arguments.toString())
                result.success(null)
            }

            // fragment 显示隐藏时需要进行通知
            "notifyCloudPageVisibility" -> {
                // A null or non-Boolean argument makes this cast throw ClassCastException.
                XYCloudManager.notifyVisibility(call.arguments as Boolean)
                result.success(null)
            }

            // fragment BackPress 时需要进行通知
            "onBackPressed" -> result.success(XYCloudManager.notifyBackPressed())

            // 打开扫码页面
            "openScanPage" -> {
                activityResult = result
                // Sends no reply here; the stored Result is completed later by the activity-result
                // listener.
                XYCloudManager.openScanActivity(activity)
            }

            // 处理扫一扫结果
            "handleScanResult" -> {
                val content = call.arguments.toString()
                Logger.info("dravator-scan-onMethodCall: $content")
                XYCloudManager.handleScanResult(activity, content) {
                    // The Dart side gets true when the manager hands back null or an empty string,
                    // and false otherwise.
                    result.success(it.isNullOrEmpty())
                }
            }

            else -> result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    // region ActivityAware impl

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        // Only results for request code 153 are handled.
        binding.addActivityResultListener { requestCode, resultCode, data ->
            if (requestCode == 153 &&
                resultCode == Activity.RESULT_OK
            ) {
                // The !! operator means a RESULT_OK delivery with no Intent throws.
                val result = data!!.getStringExtra("KEY_RESULT")
                // 回调给 Flutter 处理结果
                Logger.info("dravator-scan-onAttachedToActivity: $result")
                XYCloudManager.handleScanResult(activity, result) {
                    activityResult?.success(it)
                    // Cleared after replying so the same Result is never answered twice.
                    activityResult = null
                }
            } else if (requestCode == 153) {
                // Any other result code for this request answers with null.
                activityResult?.success(null)
                activityResult = null
            }

            // Returning false leaves the result unconsumed, so other listeners still receive it.
            return@addActivityResultListener false
        }
    }

    override fun onDetachedFromActivityForConfigChanges() {}

    /**
     * Reattaching reruns the attach logic, which stores the new activity and adds a listener to
     * the new binding.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

    override fun onDetachedFromActivity() {}

    // endregion
}
