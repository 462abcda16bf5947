// Stand-in for the phone-number auth SDK com.mobile.auth.gatewayauth (not served; a sign-in service):
// sets up a layout added to the page.
package com.mobile.auth.gatewayauth.ui

import android.view.View

abstract class AbstractPnsViewDelegate {
    abstract fun onViewCreated(view: View)
}
