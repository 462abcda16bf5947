/*
 * The native object added to the page. jsCallNative moves each call to the main thread, parses the
 * action name and forwards the full message to the fragment. It also keeps the latest scanQRCode
 * message so that callGetScanResultJs can later build the reply script from it and run that script
 * in the web view. A message that is not valid JSON is dropped. One scan result answers at most
 * one request.
 */
package com.dravator.client.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.dravator.client.ui.fragment.AbsClientFragment;
import com.tencent.smtt.sdk.WebView;

import net.dravator.xycloud.dravator_xycloud.JsDefaultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加到页面的原生对象：页面调用 window.O2OJsInterface.jsCallNative(json)，
 * json 为 {"actionName":..., "callbackActionName":..., "parameters":{...}}
 */
public class O2OJsInterface {
    public static final String NAME = "O2OJsInterface";
    private final AbsClientFragment fragment;
    private final WebView webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 页面最近一次 scanQRCode 的消息，扫码结果回复给它
    private String scanMessage;

    public O2OJsInterface(AbsClientFragment fragment, WebView webView) {
        this.fragment = fragment;
        this.webView = webView;
    }

    @JavascriptInterface
    public void jsCallNative(String json) {
        // 页面的调用在 JavaBridge 线程，转到主线程处理
        mainHandler.post(() -> {
            String actionName;
            try {
                actionName = new JSONObject(json).optString("actionName");
            } catch (JSONException e) {
                return;
            }
            if ("scanQRCode".equals(actionName)) {
                // A newer scan request replaces an older one that was not yet answered, so only
                // the latest request gets a result.
                scanMessage = json;
            }
            fragment.jsCallNative(actionName, json);
        });
    }

    /**
     * 把扫码结果回复给页面最近一次的 scanQRCode
     */
    public void callGetScanResultJs(String result) {
        if (scanMessage == null) {
            return;
        }
        try {
            String script = new JsDefaultCallback(new JSONObject(scanMessage)).getCallbackJsAction(result);
            // Cleared before the script runs, so a second result arriving for the same request is
            // ignored.
            scanMessage = null;
            webView.evaluateJavascript(script, null);
        } catch (JSONException ignored) {
        }
    }
}
