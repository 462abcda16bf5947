/*
 * Base fragment for a web page. onCreateView builds a thin progress bar above a web view,
 * configures the view, adds the bridge object and loads the URL from the subclass. Page messages
 * reach jsCallNative on the main thread, and it maps each action name to one of the subclass
 * hooks. getUserId replies through the same reply builder the bridge uses for scans. The web view
 * follows the fragment's resume, pause and destroy, and loadUrl and onBackPressed do nothing until
 * onCreateView has created it.
 */
package com.dravator.client.ui.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dravator.client.FileChooserHelper;
import com.dravator.client.auto.AutoLoginParams;
import com.dravator.client.bridge.O2OJsInterface;
import com.dravator.client.bridge.data.ShareData;
import com.dravator.client.callback.O2OAsyncUIDCallback;
import com.dravator.client.callback.O2OPostImageCallback;
import com.google.gson.Gson;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import kotlin.Unit;

import net.dravator.xycloud.dravator_xycloud.JsDefaultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5 页面：WebView 加载 {@link #getUrl()}，页面通过 {@link O2OJsInterface} 调用原生，
 * 原生通过 window.webJSBridge.nativeCallJS 回复页面
 */
public abstract class AbsClientFragment extends AbsBaseFragment {
    protected Context context;
    protected WebView webView;
    protected O2OJsInterface o2OJsInterface;
    private ProgressBar progressBar;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored for the toast shown when location is refused, which can appear after the view
        // exists.
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context viewContext = inflater.getContext();
        LinearLayout root = new LinearLayout(viewContext);
        root.setOrientation(LinearLayout.VERTICAL);

        // 页面上方的加载进度条
        progressBar = new ProgressBar(viewContext, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // getThemeColor must return a string that Color.parseColor accepts, such as #f38242;
        // otherwise view creation throws IllegalArgumentException.
        progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(getThemeColor())));
        // The bar is 2 dp high, truncated to whole pixels: at density 2.75, 5.5 becomes 5 px.
        root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (2 * getResources().getDisplayMetrics().density)));

        webView = new WebView(viewContext);
        // A height of zero with weight 1 gives the web view all the height left below the bar.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Appends to the default agent instead of replacing it, with a space between the two.
        settings.setUserAgentString(settings.getUserAgentString() + " " + getUserAgent());
        // 链接在当前页面中打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false makes the web view load every link itself instead of handing it
                // to another app.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides at 100, and any later progress below 100 shows it again.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            // 页面选择文件、拍照、录像
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                FileChooserHelper.handleFileChooser(AbsClientFragment.this, callback, params);
                // Returning true takes ownership of the callback, so the page waits until the
                // helper passes a value to it.
                return true;
            }

            // 页面请求定位
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                // The lambda shows a short toast saying location permission was not granted. It
                // returns Unit.INSTANCE because Java code must do so when it is passed as a Kotlin
                // function.
                FileChooserHelper.requestLocationPermission(AbsClientFragment.this, origin, callback, () -> {
                    Toast.makeText(context, "未获得定位权限", Toast.LENGTH_SHORT).show();
                    return Unit.INSTANCE;
                });
            }
        });
        // Added before loadUrl so the first page already sees window.O2OJsInterface.
        o2OJsInterface = new O2OJsInterface(this, webView);
        webView.addJavascriptInterface(o2OJsInterface, O2OJsInterface.NAME);
        webView.loadUrl(getUrl());
        return root;
    }

    public void loadUrl(String url) {
        // Does nothing before onCreateView has created the web view.
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * @return true：页面已后退
     */
    public boolean onBackPressed() {
        // Returns true only when the page history has an entry to go back to; otherwise the
        // activity handles the back press.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // The web view's own work is paused and resumed together with the fragment.
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The web view is destroyed with the fragment, after the base class's onDestroy.
            webView.destroy();
        }
    }

    /**
     * 页面调用原生：jsonParams 为页面发来的完整消息 {actionName, callbackActionName, parameters}
     */
    public void jsCallNative(String actionName, String jsonParams) {
        JSONObject message;
        JSONObject parameters;
        try {
            message = new JSONObject(jsonParams);
            parameters = message.optJSONObject("parameters");
        } catch (JSONException e) {
            // A message that is not valid JSON is dropped silently.
            return;
        }
        // Missing or non-object parameters become an empty object, so Gson returns objects with
        // null fields.
        if (parameters == null) {
            parameters = new JSONObject();
        }
        Gson gson = new Gson();
        // Action names are matched exactly; any other name does nothing.
        switch (actionName) {
            case "login":
                doLogin(gson.fromJson(parameters.toString(), AutoLoginParams.class));
                break;
            case "getUserId":
                // The callback can run later. It builds the reply from the full original message,
                // as the bridge does for scans. A null id gives an empty result object, because
                // JSONObject.put with a null value removes the key.
                getUserId(userId -> {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("userId", userId);
                        webView.evaluateJavascript(new JsDefaultCallback(new JSONObject(jsonParams)).getCallbackJsAction(result), null);
                    } catch (JSONException ignored) {
                    }
                });
                break;
            case "share":
                // Shares started by the page pass no image callback.
                share(gson.fromJson(parameters.toString(), ShareData.class), null);
                break;
            case "openNewPage":
                openNewPage(parameters.optString("url"));
                break;
            case "scanQRCode":
                // Only starts the scan. The result comes back through
                // O2OJsInterface.callGetScanResultJs, which answers the message the bridge
                // remembered.
                scanQRCode();
                break;
            default:
                break;
        }
    }

    /**
     * Loaded once, in onCreateView.
     */
    public abstract String getUrl();

    /**
     * 主题色，如 #f38242
     */
    public abstract String getThemeColor();

    /**
     * 加在默认 userAgent 之后的内容
     */
    public abstract String getUserAgent();

    /**
     * The callback can answer asynchronously, and each call to setUserId sends one reply to the
     * page.
     */
    public abstract void getUserId(O2OAsyncUIDCallback o2OAsyncUIDCallback);

    public abstract void doLogin(AutoLoginParams autoLoginParams);

    public abstract void share(ShareData shareData, O2OPostImageCallback o2OPostImageCallback);

    public abstract void openNewPage(String url);

    public abstract void scanQRCode();
}
