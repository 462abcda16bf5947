// Stand-in for the phone-number auth SDK com.mobile.auth.gatewayauth (not served; a sign-in service):
// the result of preparing the login page.
package com.mobile.auth.gatewayauth

interface PreLoginResultListener {
    fun onTokenSuccess(vendor: String?)

    fun onTokenFailed(vendor: String?, ret: String?)
}
