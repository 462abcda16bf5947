// Stand-in for the phone-number auth SDK's login page (not served): the navigation bar, logo, login
// button and privacy box from the UI config, and the added layouts over them. The back key cancels
// the login (700000).
package com.mobile.auth.gatewayauth

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class AuthPageActivity : Activity() {
    private lateinit var helper: PhoneNumberAuthHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        helper = PhoneNumberAuthHelper.instance!!
        helper.page = this
        val config = helper.uiConfig
        fun <T> value(key: String, default: T): T = config?.get<T>(key) ?: default
        val dp = resources.displayMetrics.density

        val root = FrameLayout(this)
        val pageBackground = resources.getIdentifier(value("pageBackgroundPath", ""), "drawable", packageName)
        if (pageBackground != 0) root.setBackgroundResource(pageBackground) else root.setBackgroundColor(Color.WHITE)
        val column = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        root.addView(column)
        // This page shows no masked phone number, slogan or switch-account link, all of which the
        // SDK's own page has.
        if (!value("navHidden", false)) {
            column.addView(TextView(this).apply {
                text = value("navText", "")
                gravity = Gravity.CENTER
                setTextColor(value("navTextColor", Color.BLACK))
                setBackgroundColor(value("navColor", Color.WHITE))
            }, ViewGroup.LayoutParams.MATCH_PARENT, (48 * dp).toInt())
        }
        val logo = config?.get<Drawable>("logoImgDrawable")
        // The logo comes only from logoImgDrawable; logoImgPath, which the SDK resolves as an
        // image name, is never read here.
        if (!value("logoHidden", false) && logo != null) {
            column.addView(ImageView(this).apply { setImageDrawable(logo) },
                (value("logoWidth", 40) * dp).toInt(), (value("logoHeight", 40) * dp).toInt())
        }
        val box = CheckBox(this).apply {
            val checkedImg = config?.get<Drawable>("checkedImgDrawable")
            val uncheckedImg = config?.get<Drawable>("uncheckedImgDrawable")
            if (checkedImg != null && uncheckedImg != null) {
                buttonDrawable = StateListDrawable().apply {
                    addState(intArrayOf(android.R.attr.state_checked), checkedImg)
                    addState(intArrayOf(), uncheckedImg)
                }
            }
            isChecked = value("privacyState", false)
            val prefix = value("vendorPrivacyPrefix", "《")
            val suffix = value("vendorPrivacySuffix", "》")
            val names = listOf("appPrivacyOne", "appPrivacyTwo").mapNotNull { config?.get<Pair<String, String>>(it)?.first }
                .filter { it.isNotEmpty() }
            text = "我已阅读并同意" + names.joinToString("") { prefix + it + suffix }
            setTextColor(value<Pair<Int, Int>>("appPrivacyColor", Color.GRAY to Color.GRAY).first)
            setOnCheckedChangeListener { _, checked -> click("700003", checked) }
        }
        column.addView(Button(this).apply {
            text = value("logBtnText", "一键登录")
            setTextColor(value("logBtnTextColor", Color.WHITE))
            config?.get<Drawable>("logBtnBackgroundDrawable")?.let { background = it }
            setOnClickListener {
                click("700002", box.isChecked)
                // With the box unchecked, only the click is reported; the SDK also shows a
                // reminder toast there unless logBtnToastHidden is set.
                if (box.isChecked) helper.login()
            }
        }, (value("logBtnWidth", 200) * dp).toInt(), (value("logBtnHeight", 39) * dp).toInt())
        column.addView(box)
        for (xml in helper.xmlConfigs) {
            val view = LayoutInflater.from(this).inflate(xml.layoutId, root, false)
            root.addView(view)
            xml.delegate?.onViewCreated(view)
        }
        setContentView(root)
    }

    private fun click(code: String, checked: Boolean) {
        helper.clickListener?.onClick(code, this, "{\"isChecked\":$checked}")
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        helper.tokenListener.onTokenFailed(PhoneNumberAuthHelper.result("700000", "用户取消登录"))
        super.onBackPressed()
    }

    override fun onDestroy() {
        if (helper.page == this) helper.page = null
        super.onDestroy()
    }
}
