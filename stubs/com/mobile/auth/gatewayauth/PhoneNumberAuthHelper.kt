// Stand-in for the phone-number auth SDK com.mobile.auth.gatewayauth (not served; a sign-in service).
// It signs nobody in: every check and login answers as a phone with no usable SIM (600007), unless a
// test's own call set testToken. getLoginToken opens AuthPageActivity, a plain page with the added
// layouts, a privacy box and a login button.
package com.mobile.auth.gatewayauth

import android.app.Activity
import android.content.Context
import android.content.Intent

class PhoneNumberAuthHelper private constructor(internal var tokenListener: TokenResultListener) {
    internal var uiConfig: AuthUIConfig? = null
    internal val xmlConfigs = ArrayList<AuthRegisterXmlConfig>()
    internal var clickListener: AuthUIControlClickListener? = null
    internal var page: Activity? = null
    private var sdkInfo: String? = null
    private var dayLight = false

    fun setAuthSDKInfo(info: String?) {
        sdkInfo = info
    }

    fun setUIClickListener(listener: AuthUIControlClickListener?) {
        clickListener = listener
    }

    /** The stand-in page shows no loading. */
    fun hideLoginLoading() {}

    fun quitLoginPage() {
        page?.finish()
        page = null
    }

    fun checkEnvAvailable(type: Int) {
        // The type is ignored here, while the SDK uses it to choose between a login check and a
        // number-verification check.
        if (testToken != null) tokenListener.onTokenSuccess(result("600024", "终端支持认证")) else tokenListener.onTokenFailed(NO_SIM)
    }

    fun accelerateLoginPage(timeout: Int, listener: PreLoginResultListener) {
        if (testToken != null) listener.onTokenSuccess(VENDOR) else listener.onTokenFailed(VENDOR, NO_SIM)
    }

    /**
     * The timeout is ignored here and in accelerateLoginPage, so no call ever times out.
     */
    fun getLoginToken(context: Context, timeout: Int) {
        context.startActivity(Intent(context, AuthPageActivity::class.java))
    }

    /** The login button on the page, with the privacy box checked. */
    internal fun login() {
        val token = testToken
        if (token != null) tokenListener.onTokenSuccess(result("600000", "获取token成功", token)) else tokenListener.onTokenFailed(NO_SIM)
    }

    fun removeAuthRegisterXmlConfig() {
        xmlConfigs.clear()
    }

    /** The stand-in takes no view configs, so there are none to remove. */
    fun removeAuthRegisterViewConfig() {}

    fun addAuthRegisterXmlConfig(config: AuthRegisterXmlConfig) {
        xmlConfigs.add(config)
    }

    fun setAuthUIConfig(config: AuthUIConfig?) {
        uiConfig = config
    }

    fun setAuthPageUseDayLight(dayLight: Boolean) {
        this.dayLight = dayLight
    }

    companion object {
        private const val VENDOR = "none"
        private val NO_SIM = result("600007", "未检测到SIM卡")
        internal var instance: PhoneNumberAuthHelper? = null

        /** Set only by a test's own call: checks pass and the login gives this token. */
        @JvmStatic
        var testToken: String? = null

        internal fun result(code: String, msg: String, token: String? = null): String =
            org.json.JSONObject().put("code", code).put("msg", msg).put("token", token).toString()

        @JvmStatic
        fun getInstance(context: Context?, listener: TokenResultListener): PhoneNumberAuthHelper {
            val helper = instance ?: PhoneNumberAuthHelper(listener)
            helper.tokenListener = listener
            instance = helper
            return helper
        }
    }
}
