// Stand-in for the phone-number auth SDK com.mobile.auth.gatewayauth (not served; a sign-in service):
// clicks on the page's own controls (700002 the login button, 700003 the privacy box), with
// {"isChecked": ...}.
package com.mobile.auth.gatewayauth

import android.content.Context

interface AuthUIControlClickListener {
    fun onClick(code: String?, context: Context?, jsonString: String?)
}
