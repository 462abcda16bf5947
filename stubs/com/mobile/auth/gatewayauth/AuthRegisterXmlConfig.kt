// Stand-in for the phone-number auth SDK com.mobile.auth.gatewayauth (not served; a sign-in service):
// a layout shown on the page, with the delegate that sets it up.
package com.mobile.auth.gatewayauth

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate

class AuthRegisterXmlConfig private constructor(val layoutId: Int, val delegate: AbstractPnsViewDelegate?) {

    class Builder {
        private var layoutId = 0
        private var delegate: AbstractPnsViewDelegate? = null

        fun setLayout(layoutId: Int, delegate: AbstractPnsViewDelegate?) = apply {
            this.layoutId = layoutId
            this.delegate = delegate
        }

        fun build() = AuthRegisterXmlConfig(layoutId, delegate)
    }
}
