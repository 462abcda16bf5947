package net.dravator.xycloud.dravator_xycloud

/**
 * 自动登录：把 Flutter 提供的 token 参数拼到登录后要打开的地址上
 */
object XYCloudLoginUtil {

    /**
     * @param redirect 登录后要打开的地址
     * @param callback 拼好 token 参数的地址
     */
    @JvmStatic
    fun autoLogin(redirect: String?, callback: (String) -> Unit) {
        XYCloudManager.getToken { token ->
            val params = HashMap<String, String>(token ?: emptyMap())
            ClassToMap.urlEncode2Values(params)
            val url = redirect ?: ""
            val query = params.entries.joinToString("&") { "${it.key}=${it.value}" }
            callback(
                when {
                    query.isEmpty() -> url
                    url.contains("?") -> "$url&$query"
                    else -> "$url?$query"
                }
            )
        }
    }
}
