// Stand-in for the phone-number auth SDK com.mobile.auth.gatewayauth (not served; a sign-in service):
// the page's look. The builder keeps every value by its setter's name; the stand-in page applies the
// navigation bar, logo, login button, privacy line and box and page background.
package com.mobile.auth.gatewayauth

import android.graphics.drawable.Drawable
import android.widget.ImageView

class AuthUIConfig private constructor(private val values: Map<String, Any?>) {

    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: String): T? = values[key] as T?

    class Builder {
        // Values are only stored, and this stub's page reads few of them. Offsets, gravities,
        // number, slogan, status bar, dialog, checkbox size, scale type and toast settings change
        // nothing here, unlike in the SDK.
        private val values = HashMap<String, Any?>()

        fun setNavColor(value: Int) = apply { values["navColor"] = value }
        fun setNavText(value: String) = apply { values["navText"] = value }
        fun setNavTextColor(value: Int) = apply { values["navTextColor"] = value }
        fun setNavReturnHidden(value: Boolean) = apply { values["navReturnHidden"] = value }
        fun setLogoHeight(value: Int) = apply { values["logoHeight"] = value }
        fun setLogoWidth(value: Int) = apply { values["logoWidth"] = value }
        fun setLogoHidden(value: Boolean) = apply { values["logoHidden"] = value }
        fun setNavHidden(value: Boolean) = apply { values["navHidden"] = value }
        fun setLogoImgPath(value: String) = apply { values["logoImgPath"] = value }
        fun setLogoImgDrawable(value: Drawable?) = apply { values["logoImgDrawable"] = value }
        fun setLogoScaleType(value: ImageView.ScaleType) = apply { values["logoScaleType"] = value }
        fun setLogBtnText(value: String) = apply { values["logBtnText"] = value }
        fun setLogBtnTextColor(value: Int) = apply { values["logBtnTextColor"] = value }
        fun setCheckBoxWidth(value: Int) = apply { values["checkBoxWidth"] = value }
        fun setCheckBoxHeight(value: Int) = apply { values["checkBoxHeight"] = value }
        fun setLogBtnBackgroundDrawable(value: Drawable?) = apply { values["logBtnBackgroundDrawable"] = value }
        fun setCheckedImgDrawable(value: Drawable?) = apply { values["checkedImgDrawable"] = value }
        fun setUncheckedImgDrawable(value: Drawable?) = apply { values["uncheckedImgDrawable"] = value }
        fun setPrivacyState(value: Boolean) = apply { values["privacyState"] = value }
        fun setLogBtnLayoutGravity(value: Int) = apply { values["logBtnLayoutGravity"] = value }
        fun setPrivacyOffsetY(value: Int) = apply { values["privacyOffsetY"] = value }
        fun setLogBtnOffsetY(value: Int) = apply { values["logBtnOffsetY"] = value }
        fun setLogBtnHeight(value: Int) = apply { values["logBtnHeight"] = value }
        fun setLogBtnWidth(value: Int) = apply { values["logBtnWidth"] = value }
        fun setLightColor(value: Boolean) = apply { values["lightColor"] = value }
        fun setNumberColor(value: Int) = apply { values["numberColor"] = value }
        fun setNumberSize(value: Int) = apply { values["numberSize"] = value }
        fun setNumFieldOffsetY(value: Int) = apply { values["numFieldOffsetY"] = value }
        fun setSloganOffsetY(value: Int) = apply { values["sloganOffsetY"] = value }
        fun setSloganTextColor(value: Int) = apply { values["sloganTextColor"] = value }
        fun setSloganTextSize(value: Int) = apply { values["sloganTextSize"] = value }
        fun setSwitchAccHidden(value: Boolean) = apply { values["switchAccHidden"] = value }
        fun setWebViewStatusBarColor(value: Int) = apply { values["webViewStatusBarColor"] = value }
        fun setStatusBarUIFlag(value: Int) = apply { values["statusBarUIFlag"] = value }
        fun setStatusBarColor(value: Int) = apply { values["statusBarColor"] = value }
        fun setVendorPrivacyPrefix(value: String) = apply { values["vendorPrivacyPrefix"] = value }
        fun setVendorPrivacySuffix(value: String) = apply { values["vendorPrivacySuffix"] = value }
        fun setProtocolAction(value: String) = apply { values["protocolAction"] = value }
        fun setPackageName(value: String) = apply { values["packageName"] = value }
        fun setLogBtnToastHidden(value: Boolean) = apply { values["logBtnToastHidden"] = value }
        fun setPageBackgroundPath(value: String) = apply { values["pageBackgroundPath"] = value }
        fun setProtocolGravity(value: Int) = apply { values["protocolGravity"] = value }
        fun setDialogHeight(value: Int) = apply { values["dialogHeight"] = value }
        fun setDialogWidth(value: Int) = apply { values["dialogWidth"] = value }
        // The url is kept but never opened: this stub's page lists only the name, where the SDK
        // links it to its agreement page.
        fun setAppPrivacyOne(name: String, url: String) = apply { values["appPrivacyOne"] = name to url }
        fun setAppPrivacyTwo(name: String, url: String) = apply { values["appPrivacyTwo"] = name to url }
        // Only baseColor is used, for the whole line; the SDK draws the agreement names in
        // protocolColor.
        fun setAppPrivacyColor(baseColor: Int, protocolColor: Int) = apply { values["appPrivacyColor"] = baseColor to protocolColor }

        fun create() = AuthUIConfig(HashMap(values))
    }
}
