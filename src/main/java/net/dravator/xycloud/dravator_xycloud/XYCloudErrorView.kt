package net.dravator.xycloud.dravator_xycloud

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView

import io.flutter.plugin.platform.PlatformView

/**
 * 参数无法打开页面时显示的 Platform View：说明参数不可用并显示参数
 */
class XYCloudErrorView(context: Context, args: Any?) : PlatformView {

    private val textView = TextView(context).apply {
        text = "无法打开页面，参数需要包含字符串 url：$args"
        gravity = Gravity.CENTER
        setTextColor(Color.DKGRAY)
        setBackgroundColor(Color.WHITE)
    }

    override fun getView(): View {
        return textView
    }

    override fun dispose() {}
}
