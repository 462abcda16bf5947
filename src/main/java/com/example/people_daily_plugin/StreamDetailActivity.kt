package com.example.people_daily_plugin

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout

import com.dm.mdstream.MdStream
import com.dm.mdstream.bridge.model.ShareChannel

/**
 * 详情页：extra detailsH5Url 的网页，按 isGray（黑白）、isNight（夜间）显示；分享只提供已开启的渠道
 */
class StreamDetailActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("detailsH5Url") ?: ""
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        root.addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        val share = Button(this).apply { text = "分享" }
        root.addView(share)
        setContentView(root)

        if (isNight) {
            root.setBackgroundColor(Color.parseColor("#121212"))
            webView.setBackgroundColor(Color.parseColor("#121212"))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                webView.settings.isAlgorithmicDarkeningAllowed = true
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                @Suppress("DEPRECATION")
                webView.settings.forceDark = WebSettings.FORCE_DARK_ON
            }
        }
        if (isGray) {
            val paint = Paint().apply { colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) }) }
            root.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
        }
        webView.loadUrl(url)

        share.setOnClickListener {
            val channels = listOf(
                ShareChannel.QQ to isQQ, ShareChannel.QZONE to isQZone, ShareChannel.SINA_WEIBO to isSina,
                ShareChannel.WECHAT_FRIEND to isWechat, ShareChannel.WECHAT_MOMENTS to isWechatMoments,
                ShareChannel.DINGDING to isDingding
            ).filter { it.second }.map { it.first }
            AlertDialog.Builder(this)
                .setItems(channels.map { CHANNEL_NAMES.getValue(it) }.toTypedArray()) { _, which ->
                    MdStream.getShareCallBack()?.onShare(channels[which], webView.title ?: "", url)
                }
                .show()
        }
    }

    companion object {
        private val CHANNEL_NAMES = mapOf(
            ShareChannel.QQ to "QQ好友", ShareChannel.QZONE to "QQ空间", ShareChannel.SINA_WEIBO to "新浪微博",
            ShareChannel.WECHAT_FRIEND to "微信好友", ShareChannel.WECHAT_MOMENTS to "微信朋友圈", ShareChannel.DINGDING to "钉钉联系人"
        )
    }
}
