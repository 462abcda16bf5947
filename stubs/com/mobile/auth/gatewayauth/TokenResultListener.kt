// Stand-in for the phone-number auth SDK com.mobile.auth.gatewayauth (not served; a sign-in service):
// the token results, as JSON text with code, msg and token.
package com.mobile.auth.gatewayauth

interface TokenResultListener {
    fun onTokenSuccess(ret: String?)

    fun onTokenFailed(ret: String?)
}
