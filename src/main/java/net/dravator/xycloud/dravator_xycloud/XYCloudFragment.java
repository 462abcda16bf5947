/*
 * Hosts a web page in the client fragment and answers its native requests by delegating to the
 * XYCloudManager singleton, which reaches Flutter through MethodChannel calls. The URL arrives as
 * a fragment argument and is read when the view is created. jsCallNative handles the actions
 * cloudGetToken and getUserInfo and replies through JsDefaultCallback and
 * webView.evaluateJavascript. Login, user id, user agent, theme color, scanning and mini program
 * opening are also forwarded to the manager. Scan results come back in onActivityResult and are
 * passed to the page through o2OJsInterface.
 */
package net.dravator.xycloud.dravator_xycloud;

import android.app.Activity;
import android.content.Intent;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.tencent.smtt.sdk.WebView;
import com.dravator.client.ClientUtils;
import com.dravator.client.auto.AutoLoginParams;
import com.dravator.client.bridge.data.ShareData;
import com.dravator.client.callback.O2OAsyncUIDCallback;
import com.dravator.client.callback.O2OPostImageCallback;
import com.dravator.client.ui.fragment.AbsClientFragment;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public class XYCloudFragment extends AbsClientFragment {
    public static final String KEY_URL = "KEY_URL";
    private String url;

    /**
     * The URL travels in the arguments Bundle, so it is restored when the fragment is recreated.
     */
    public static XYCloudFragment newInstance(String url) {
        XYCloudFragment fragment = new XYCloudFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Read before super.onCreateView so getUrl already returns it if the base class loads
            // the page there.
            url = getArguments().getString(KEY_URL);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Debugging follows the manager's cloud debug flag, read again each time a view is
        // created.
        WebView.setWebContentsDebuggingEnabled(XYCloudManager.INSTANCE.getCloudDebug());
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getThemeColor() {
        return XYCloudManager.INSTANCE.getThemeColor();
    }

    @Override
    public void getUserId(O2OAsyncUIDCallback o2OAsyncUIDCallback) {
        // Adapts the Kotlin callback: the id is forwarded to the client callback whenever the
        // manager delivers it, possibly later.
        XYCloudManager.INSTANCE.getUserId(new Function1<String, Unit>() {
            @Override
            public Unit invoke(String userId) {
                o2OAsyncUIDCallback.setUserId(userId);
                return null;
            }
        });
    }

    @Override
    public String getUserAgent() {
        return XYCloudManager.INSTANCE.getUserAgent();
    }

    @Override
    public void doLogin(AutoLoginParams autoLoginParams) {
        // A logged-in user gets the auto-login flow with the redirect from the params. Otherwise
        // the manager's login starts with no result callback, so nothing here reacts to its
        // outcome.
        XYCloudManager.INSTANCE.isLogin(new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean aBoolean) {
                if (aBoolean) {
                    // 开始 自动登录
                    autoLogin(autoLoginParams.getRyredirect());
                } else {
                    XYCloudManager.INSTANCE.login(null);
                }
                return null;
            }
        });
    }

    private void autoLogin(String redirectUrl) {
        // The URL produced by the auto-login helper is loaded through the base class's loadUrl.
        XYCloudLoginUtil.autoLogin(redirectUrl, url -> {
            loadUrl(url);
            return null;
        });
    }


    @Override
    public void jsCallNative(String actionName, String jsonParams) {
        // The base class handles the call first; only the two actions below get extra handling
        // here, and others are ignored.
        super.jsCallNative(actionName, jsonParams);
        try {
            JSONObject tempJSON = new JSONObject(jsonParams);
            // When present, parameters must be a JSON object, or the cast fails; a missing key
            // gives an empty object. Invalid jsonParams JSON ends in the RuntimeException below.
            JSONObject parameters = tempJSON.has("parameters") ? (JSONObject) tempJSON.get("parameters") : new JSONObject();

            switch (actionName) {
                case "cloudGetToken":
                    // Asks Flutter for a token. The result goes to the page as it is, while error
                    // and notImplemented send null so the page still gets an answer.
                    XYCloudManager.INSTANCE.invokeFlutterMethod("getToken", null, new MethodChannel.Result() {

                        @Override
                        public void success(@Nullable Object result) {
                            // Each reply builds a new JsDefaultCallback from tempJSON, which also
                            // rewrites tempJSON's actionName to its callbackActionName.
                            webView.evaluateJavascript(new JsDefaultCallback(tempJSON).getCallbackJsAction(result), null);
                        }

                        @Override
                        public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                            webView.evaluateJavascript(new JsDefaultCallback(tempJSON).getCallbackJsAction(null), null);
                        }

                        @Override
                        public void notImplemented() {
                            webView.evaluateJavascript(new JsDefaultCallback(tempJSON).getCallbackJsAction(null), null);
                        }
                    });
                    break;
                case "getUserInfo":
                    // Only logs the user id; the reply below does not depend on it.
                    XYCloudManager.INSTANCE.getUserId(new Function1<String, Unit>() {
                        @Override
                        public Unit invoke(String userId) {
                            Log.e("TAG", "invoke: " + userId);
                            return null;
                        }
                    });
                    XYCloudManager.INSTANCE.getUserInfo(map -> {
                        // Login starts only when the user info has no id and the page asked for it
                        // with goLogin true. In every other case the current info is returned at
                        // once.
                        if (!isLogin(map) && parameters.optBoolean("goLogin")) {
                            XYCloudManager.INSTANCE.login(new MethodChannel.Result() {

                                @Override
                                public void success(@Nullable Object result) {
                                    // The login result's string form must be JSON object text, and
                                    // it is sent as {"data": ...}. Example: result {"id":"7"} with
                                    // callbackActionName "cb" makes the page receive actionName
                                    // "cb" and parameters {"data":{"id":"7"}}.
                                    JSONObject pam = new JSONObject();

                                    try {
                                        pam.put("data", new JSONObject(String.valueOf(result)));
                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                    webView.evaluateJavascript(new JsDefaultCallback(tempJSON).getCallbackJsAction(pam), null);
                                }

                                // A failed or unimplemented login sends no reply to the page.
                                @Override
                                public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {

                                }

                                @Override
                                public void notImplemented() {

                                }
                            });
                        } else {
                            JSONObject pam = new JSONObject();
                            try {
                                // The user info is wrapped the same way, as {"data": info},
                                // whether or not the user is logged in.
                                pam.put("data", new JSONObject(map));
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                            webView.evaluateJavascript(new JsDefaultCallback(tempJSON).getCallbackJsAction(pam), null);
                        }
                        return null;
                    });
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Logged in means the value's string form parses as a JSON object with a non-empty id. Null,
     * empty text, unparsable text and {"id":""} all give false.
     */
    private boolean isLogin(Object obj) {
        if (obj == null) {
            return false;
        }
        if (TextUtils.isEmpty(obj.toString())) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(obj.toString());
            return jsonObject.has("id") && !TextUtils.isEmpty(jsonObject.optString("id"));
        } catch (JSONException ignored) {
        }
        return false;
    }

    @Override
    public void share(ShareData shareData, O2OPostImageCallback o2OPostImageCallback) {
        // The share dialog is shown in this fragment's child fragment manager, tagged with its
        // class name.
        new ShareDialog(shareData).show(getChildFragmentManager());
    }

    @Override
    public void openNewPage(String url) {
        // Only URLs starting with openMini go to Flutter; client URLs and all other URLs open in a
        // new XYCloudActivity.
        if (ClientUtils.isClientUrl(url)) {
            XYCloudActivity.start(context, url);
        } else if (!TextUtils.isEmpty(url) && url.startsWith("openMini")) {
            parseMiniProgram(url);
        } else {
            XYCloudActivity.start(context, url);
        }
    }


    public void parseMiniProgram(String url) {
        // The contains check guards direct calls. The query parameters are sent to Flutter's
        // openMini method with no result callback.
        if (url != null && url.contains("openMini")) {
            HashMap<String, String> urlParameters = getUrlParameters(url);
            XYCloudManager.INSTANCE.invokeFlutterMethod("openMini", urlParameters, null);
        }
    }

    /**
     * Returns each query parameter name mapped to its value; a null URL or one without a query
     * gives an empty map. Example: openMini?appId=a1&path=home gives appId=a1 and path=home.
     */
    public HashMap<String, String> getUrlParameters(String url) {
        HashMap<String, String> params = new HashMap<String, String>();
        UrlQuerySanitizer urlQuerySanitizer = new UrlQuerySanitizer();
        //接受所有参数，值中只过滤 NUL 字符
        urlQuerySanitizer.setAllowUnregisteredParamaters(true);
        urlQuerySanitizer.setUnregisteredParameterValueSanitizer(UrlQuerySanitizer.getAllButNulLegal());
        urlQuerySanitizer.parseUrl(url == null ? "" : url);
        Set<String> paramsName = urlQuerySanitizer.getParameterSet();
        if (!paramsName.isEmpty()) {
            Set<String> sortedParamsName = new TreeSet<>(paramsName);
            for (String paramName : sortedParamsName) {
                String value = urlQuerySanitizer.getValue(paramName);
                params.put(paramName, value);
            }
        }
        return params;
    }

    @Override
    public void scanQRCode() {
        // The scanner opens only while the fragment is attached to an activity.
        if (getActivity() != null) {
            XYCloudManager.INSTANCE.openScanActivity(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        FragmentActivity activity = getActivity();
        // Only request code 153 with RESULT_OK and non-null data counts as a scan result, read
        // from the KEY_RESULT extra; everything else goes to the base class.
        if (activity != null && requestCode == 153 && resultCode == Activity.RESULT_OK && data != null) {
            String qrCode = data.getStringExtra("KEY_RESULT");
            XYCloudManager.INSTANCE.handleScanResult(activity, qrCode,
                    msg -> {
                        // The manager's message reaches the page only if the JS interface exists.
                        if (o2OJsInterface != null) {
                            o2OJsInterface.callGetScanResultJs(msg);
                        }
                        return null;
                    });
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
