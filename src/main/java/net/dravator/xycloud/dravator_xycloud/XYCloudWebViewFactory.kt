/*
 * Creates platform views from args decoded with StandardMessageCodec. It returns an XYCloudWebView
 * when a FragmentActivity can be found behind the given context, and an XYCloudErrorView
 * otherwise.
 */
package net.dravator.xycloud.dravator_xycloud

import android.content.Context
import android.content.ContextWrapper

import androidx.fragment.app.FragmentActivity

import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * 云媒体平台 - PlatformViewFactory
 */
class XYCloudWebViewFactory : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        val activity = findActivity(context)
        if (activity != null) {
            return XYCloudWebView(activity, viewId, args)
        }
        // The web view needs supportFragmentManager, so without a FragmentActivity only the error
        // view can be shown.
        return XYCloudErrorView(context, args)
    }

    private fun findActivity(context: Context): FragmentActivity? {
        var ctx = context
        // Unwraps ContextWrapper layers through baseContext, stopping at the first
        // FragmentActivity; a plain Activity or a non-wrapper context ends the search with null.
        while (ctx is ContextWrapper) {
            if (ctx is FragmentActivity) {
                return ctx
            }
            ctx = ctx.baseContext
        }
        return null
    }
}
