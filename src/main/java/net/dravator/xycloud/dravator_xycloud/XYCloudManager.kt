/*
 * Holds process-wide configuration for the cloud H5 pages and bridges native Android screens to a
 * Flutter host through one shared MethodChannel. User queries run as a chain: getUserId and
 * getUserPhone call getUserInfo, which calls invokeFlutterMethod, and results come back later
 * through callbacks. setMethodChannel must run before any Flutter call; until then calls are
 * dropped and their callbacks never fire. Scan results are routed to the cloud page, to an
 * exchange flow, or back to the caller.
 */
package net.dravator.xycloud.dravator_xycloud

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.dravator.client.ClientUtils
import com.dravator.client.log.Logger
import com.dravator.client.ui.activity.ScanActivity
import io.flutter.plugin.common.MethodChannel

object XYCloudManager {

    /**
     * Any scan result containing this substring is treated as a cloud link, even when
     * ClientUtils.isClientUrl rejects it.
     */
    const val FLAG_DRAVATOR_LIVE = "xhmm-live-h5"

    /**
     * Read when building exchange requests; handleScanResult passes appKey and appSecret to
     * ClientUtils.
     */
    var appId: String = ""
    var appKey: String = ""
    var appSecret: String = ""
    var userAgent: String = "dravator"
    var cloudDebug: Boolean = false
    var themeColor: String = "#FF5722"

    /**
     * Each hook holds one listener; registering again replaces the previous one.
     */
    private var notifyBackPressed: (() -> Boolean)? = null
    private var notifyVisibility: ((Boolean) -> Unit)? = null

    /**
     * 打开新移云H5界面
     *
     * @param context 上下文
     * @param url 新移云H5地址
     */
    fun openCloudActivity(context: Context, url: String) {
        XYCloudActivity.start(context, url)
    }

    /**
     * 设置新移云appId
     *
     * @param appId
     */
    fun setCloudAppId(appId: String) {
        this.appId = appId
    }

    /**
     * 设置新移云appKey
     *
     * @param appKey
     */
    fun setCloudAppKey(appKey: String) {
        this.appKey = appKey
    }

    /**
     * 设置新移云appSecret
     *
     * @param appSecret
     */
    fun setCloudAppSecret(appSecret: String) {
        this.appSecret = appSecret
    }

    /**
     * 是否启用了新移云SDK debug模式，默认不启用
     *
     * @param debug true表示启用debug模式
     */
    fun setCloudIsDebug(debug: Boolean) {
        this.cloudDebug = debug
        // Keeps the SDK Logger's debug switch in step with the stored flag.
        Logger.setDebug(debug)
    }

    /**
     * 设置H5主题色
     *
     * @param themeColor H5主题色
     */
    fun setCloudThemeColor(themeColor: String) {
        this.themeColor = themeColor
    }

    /**
     * 设置H5新移云的userAgent
     *
     * @param userAgent H5新移云的userAgent
     */
    fun setCloudUserAgent(userAgent: String) {
        this.userAgent = userAgent
    }

    /**
     * 检查登陆状态
     *
     * @param callback 登陆结果回调，true：已登陆；false：未登陆
     */
    fun isLogin(callback: (Boolean) -> Unit) {
        // An empty id counts as logged out, so a null user map or one without "userId" reports
        // false.
        getUserId { userId ->
            callback(userId.isNotEmpty())
        }
    }

    /**
     * 通知返回界面
     *
     * @return true：已处理；else：未处理
     */
    fun notifyBackPressed(): Boolean {
        // Returns false when no hook has been registered, so the caller does its own back
        // handling.
        return notifyBackPressed?.invoke() ?: false
    }

    /**
     * 注册返回通知
     *
     * @param notify
     */
    fun setNotifyBackPressed(notify: () -> Boolean) {
        notifyBackPressed = notify
    }

    /**
     * 注册界面是否可见回调
     *
     * @param notify true表示已可见
     */
    fun setNotifyVisibility(notify: (Boolean) -> Unit) {
        notifyVisibility = notify
    }

    /**
     * 通知界面可见状态
     *
     * @param isVisible true：可见
     */
    fun notifyVisibility(isVisible: Boolean) {
        notifyVisibility?.invoke(isVisible)
    }

    /**
     * 获取用户id
     *
     * @param callback 用户id回调
     */
    fun getUserId(callback: (String) -> Unit) {
        // A null map or a missing key becomes an empty string, never null.
        getUserInfo { userInfo ->
            callback((userInfo?.get("userId") ?: "").toString())
        }
    }

    /**
     * 获取用户手机号码
     *
     * @param callback 用户手机号码回调
     */
    fun getUserPhone(callback: (String) -> Unit) {
        getUserInfo { userInfo ->
            callback((userInfo?.get("userPhone") ?: "").toString())
        }
    }

    /**
     * 获取用户信息
     *
     * @param callback 用户信息回调
     */
    fun getUserInfo(callback: (Map<String, Any>?) -> Unit) {
        invokeFlutterMethod("getUserInfo", null, object : MethodChannel.Result {
            override fun success(result: Any?) {
                // Only a HashMap is accepted; any other result type reports null to the caller.
                if (result is HashMap<*, *>) {
                    @Suppress("UNCHECKED_CAST")
                    val mapResult = result as MutableMap<String, Any>?
                    mapResult?.let {
                        if (it.containsKey("userId")) {
                            // The received map is changed in place so the id is also under "id",
                            // e.g. {userId=42} becomes {userId=42, id=42}.
                            it["id"] = it["userId"]!!
                        }
                    }
                    callback(mapResult)
                } else {
                    callback(null)
                }
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                callback(null)
            }

            // Nothing is reported here, so a caller waiting on this callback, such as isLogin,
            // receives no answer.
            override fun notImplemented() {
            }
        })
    }

    /**
     * 获取token
     *
     * @param callback token回调
     */
    fun getToken(callback: (Map<String, String>?) -> Unit) {
        invokeFlutterMethod("getToken", null, object : MethodChannel.Result {
            override fun success(result: Any?) {
                // Any Map passes; the values are not checked to be strings.
                if (result is Map<*, *>) {
                    @Suppress("UNCHECKED_CAST")
                    callback(result as Map<String, String>?)
                } else {
                    callback(null)
                }
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                callback(null)
            }

            override fun notImplemented() {
            }
        })
    }

    /**
     * 登录
     *
     * @param callback 登录结果回调
     */
    fun login(callback: MethodChannel.Result? = null) {
        invokeFlutterMethod("login", arguments = null, callback = callback)
    }

    /**
     * 检查并跳转登录界面
     *
     * @param callback 跳转到登录界面时的结果回调
     */
    fun checkAndGoLogin(callback: MethodChannel.Result? = null) {
        // When logged in, the refreshed user info is discarded and the given callback is not
        // invoked.
        isLogin { isLogin ->
            if (isLogin) {
                // 已登录时重新获取用户信息
                getUserInfo { }
            } else {
                login(callback)
            }
        }
    }

    /**
     * Stays null until setMethodChannel; invokeFlutterMethod then skips the call.
     */
    var channel: MethodChannel? = null

    /**
     * 设置通信管道
     *
     * @param channel Flutter通信管道
     */
    fun setMethodChannel(channel: MethodChannel) {
        this.channel = channel
    }

    /**
     * 调用Flutter的方法
     *
     * @param method 方法名
     * @param arguments 参数
     * @param callback 结果回调
     */
    fun invokeFlutterMethod(method: String, arguments: Any? = null, callback: MethodChannel.Result? = null) {
        // Posting to the main looper lets callers use this from any thread, since the Flutter
        // channel is used on the platform thread; the result callbacks therefore arrive on the
        // main thread.
        Handler(Looper.getMainLooper()).post {
            channel?.invokeMethod(method, arguments, callback)
        }
    }

    /**
     * 处理二维码扫描结果
     *
     * @param activity 用于打开界面和核销
     * @param scanResult 扫码结果
     * @param useCallback 需要使用调用方自行处理结果的处理方法
     */
    fun handleScanResult(
        activity: Activity,
        scanResult: String?,
        useCallback: (String?) -> Unit
    ) {
        // Cloud links are checked before O2O codes; useCallback("") tells the caller the result is
        // already handled.
        if (ClientUtils.isClientUrl(scanResult) || scanResult?.contains(FLAG_DRAVATOR_LIVE) == true) {
            // 属于新移云链接
            Logger.info("dravator-scan-handleScanResult: 是新移云地址")
            useCallback("")
            openCloudActivity(activity, scanResult!!)
            return
        }

        // 能处理O2O码
        val o2oUrl = ClientUtils.handleO2OClientScanResult(scanResult)
        // A null or empty O2O result means the code is not an O2O code and falls through to the
        // caller.
        if (!o2oUrl.isNullOrEmpty()) {
            useCallback("")
            Logger.info("dravator-scan-handleO2OClientScanResult: $o2oUrl")
            // The first matching URL type wins, so the order of these checks decides the exchange
            // flow.
            when {
                ClientUtils.isClientExchangeUrl(o2oUrl) -> {
                    // 投票核销
                    Logger.info("dravator-scan-handleO2OClientScanResult: 投票核销")
                    handleScanExchange(activity) { userPhone ->
                        ClientUtils.exchangeLottery(activity, o2oUrl, userPhone)
                    }
                }

                ClientUtils.isIntegralExchangeUrl(o2oUrl) -> {
                    // 积分核销
                    Logger.info("dravator-scan-handleO2OClientScanResult: 积分核销")
                    // Integral and entry exchanges pass the stored appKey and appSecret; the
                    // lottery exchange does not.
                    handleScanExchange(activity) { userPhone ->
                        ClientUtils.exchangeIntegralGoods(activity, o2oUrl, userPhone, appKey, appSecret)
                    }
                }

                ClientUtils.isEntryExchangeUrl(o2oUrl) -> {
                    // 投票核销
                    Logger.info("dravator-scan-handleO2OClientScanResult: 投票核销")
                    handleScanExchange(activity) { userPhone ->
                        ClientUtils.exchangeEntry(activity, o2oUrl, userPhone, appKey, appSecret)
                    }
                }

                else -> {
                    // O2O URLs of no exchange type are opened as a cloud page.
                    openCloudActivity(activity, o2oUrl)
                }
            }
            return
        }
        Logger.info("dravator-scan-handleScanResult: 交给外部处理")
        // 可能是外部链接
        useCallback(scanResult)
    }

    /**
     * Makes two Flutter round trips, one through isLogin and one through getUserPhone, and calls
     * phoneResult only when the user is logged in and has a non-empty phone; otherwise it shows a
     * toast and stops.
     */
    fun handleScanExchange(activity: Activity, phoneResult: (String) -> Unit) {
        isLogin { isLogin ->
            if (isLogin) {
                getUserPhone { userPhone ->
                    if (userPhone.isEmpty()) {
                        Toast.makeText(activity, "请绑定手机号", Toast.LENGTH_SHORT).show()
                        return@getUserPhone
                    }
                    phoneResult(userPhone)
                }
            } else {
                Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 打开扫描界面
     *
     * @param activity [Activity]
     */
    fun openScanActivity(activity: Activity) {
        // The activity's onActivityResult must check for request code 153 to receive the scan.
        activity.startActivityForResult(Intent(activity, ScanActivity::class.java), 153)
    }
}
