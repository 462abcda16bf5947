/*
 * Builds the Flutter platform view that hosts an XYCloudFragment. When the creation args are a map
 * with a String "url", that URL's query parameters decide the layout, and the fragment is put into
 * a container found by view id; any other args show an XYCloudErrorView. While the fragment
 * exists, the visibility and back-press callbacks registered in XYCloudManager forward to it.
 * dispose removes the fragment and nulls the reference, so those callbacks then do nothing.
 */
package net.dravator.xycloud.dravator_xycloud

import android.content.Context
import android.graphics.Color
import android.net.UrlQuerySanitizer
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity

import io.flutter.plugin.platform.PlatformView

import java.util.TreeSet

/**
 * 云媒体平台 WebView PlatformView
 */
class XYCloudWebView(val context: FragmentActivity, val viewId: Int, val args: Any?) : PlatformView {

    /**
     * Returned by getView; every child view, including the error view, hangs under it.
     */
    private var rootView: FrameLayout = FrameLayout(context)
    private var fragment: XYCloudFragment? = null

    init {
        rootView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )

        if (args is Map<*, *> && args["url"] is String) {
            val url = args["url"] as String
            val urlParams = getUrlParameters(url)

            // root view
            var container: View = rootView

            // status bar
            if (urlParams["showStatusBar"] == "1") {
                val linearLayout = LinearLayout(context)
                // Vertical, so the status bar sits above the container that holds the fragment.
                linearLayout.orientation = LinearLayout.VERTICAL
                linearLayout.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
                rootView.addView(linearLayout)

                val statusBar = View(context).apply {
                    setBackgroundColor(Color.WHITE)
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getStatusBarHeight(context)
                    )
                }
                linearLayout.addView(statusBar)

                // The fragment goes into this inner frame, so it fills only the space below the
                // bar rather than all of rootView.
                container = FrameLayout(context)
                container.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
                linearLayout.addView(container)
            }

            // container view
            addFragment(container, url)
        } else {
            // Args that are not a map with a String url show the error view, and no fragment or
            // manager callbacks are set up.
            val errorText = XYCloudErrorView(context, args)
            rootView.addView(errorText.view)
        }
    }

    override fun getView(): View {
        return rootView
    }

    override fun dispose() {
        // Removing the fragment from the activity's fragment manager destroys it and its web view;
        // the visibility and back callbacks then find no fragment.
        fragment?.let { context.supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }
        fragment = null
    }

    /**
     * 添加 WebView Fragment
     */
    private fun addFragment(containerView: View, url: String) {
        // Fragment transactions find their target container by view id, so the container needs
        // this resource id before replace runs.
        containerView.id = R.id.dravator_xycloud_id_container
        fragment = XYCloudFragment.newInstance(url)
        // commitAllowingStateLoss commits even after the activity has saved its state, where
        // commit would throw IllegalStateException; the transaction still runs asynchronously.
        context.supportFragmentManager.beginTransaction().replace(
            containerView.id, fragment!!
        ).commitAllowingStateLoss()

        // fragment 可见
        XYCloudManager.setNotifyVisibility { visible ->
            if (visible) {
                // These callbacks are kept in XYCloudManager, so a later view registering its own
                // replaces them and only the newest fragment gets visibility and back events; a
                // disposed view has none.
                fragment?.onResume()
            } else {
                fragment?.onPause()
            }
        }

        // fragment 监听返回键
        XYCloudManager.setNotifyBackPressed {
            // Returns false when there is no fragment, so the back press is reported as not
            // handled.
            fragment?.onBackPressed() ?: false
        }
    }

    /**
     * url -> Map
     *
     * @param url encoded url
     * @return url params map
     */
    private fun getUrlParameters(url: String?): HashMap<String, String> {
        val params = HashMap<String, String>()
        val sanitizer = UrlQuerySanitizer()
        // Keeps every query parameter, not only registered names, with values checked by a
        // sanitizer that allows all characters except NUL.
        sanitizer.allowUnregisteredParamaters = true
        sanitizer.unregisteredParameterValueSanitizer = UrlQuerySanitizer.getAllButNulLegal()
        // A null url is parsed as an empty string and yields an empty map.
        sanitizer.parseUrl(url ?: "")
        val paramSet = sanitizer.parameterSet
        if (paramSet.isNotEmpty()) {
            // The TreeSet only sorts the keys for iteration; the result is a HashMap, so order is
            // not preserved.
            val set = TreeSet(paramSet)
            for (key in set) {
                val value = sanitizer.getValue(key)
                params[key] = value
            }
        }
        return params
    }

    /**
     * 获取状态栏高度
     *
     * @param context 上下文
     * @return 状态栏高度
     */
    private fun getStatusBarHeight(context: Context): Int {
        // getIdentifier returns 0 when the dimen is absent, and getDimensionPixelSize then throws
        // Resources.NotFoundException.
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return context.resources.getDimensionPixelSize(resId)
    }
}
