/*
 * Starts a scan from an Activity or a Fragment and interprets the text that comes back. Builder
 * keeps weak references to the host, openScan hands this manager to a new ScanConfig, and
 * getActivity/getFragment expose the hosts within the package. The static helpers read
 * "KEY_RESULT" from the returned Intent and classify the text as a web link or a receipt.
 */
package com.dravator.zxing;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScanManager {

    /**
     * Weak references let the host be collected even while this manager is still referenced; get()
     * then returns null.
     */
    private final WeakReference<Activity> mActivity;
    private final WeakReference<Fragment> mFragment;
    /**
     * Public and mutable, so isWebLinkUrlResult uses whatever value is here at call time; the
     * scheme accepts http or https in any letter case, and the whole string must match.
     */
    public static String regUrl = "^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\\\/])+$";

    private ScanManager(Activity activity) {
        this(activity, null);
    }

    private ScanManager(@NonNull Fragment fragment) {
        // fragment.getActivity() returns null when the fragment is not attached, leaving only the
        // fragment reference usable.
        this(fragment.getActivity(), fragment);
    }

    private ScanManager(Activity activity, Fragment fragment) {
        mFragment = new WeakReference<>(fragment);
        mActivity = new WeakReference<>(activity);
    }

    public static ScanManager Builder(@NonNull Activity activity) {
        return new ScanManager(activity);
    }

    public static ScanManager Builder(@NonNull Fragment fragment) {
        return new ScanManager(fragment);
    }

    /**
     * 打开扫码
     *
     * @return 扫码配置
     */
    public ScanConfig openScan() {
        return new ScanConfig(this);
    }

    Activity getActivity() {
        return mActivity.get();
    }

    Fragment getFragment() {
        // The field is always set, but for an Activity-only builder it wraps null, so this returns
        // null.
        return mFragment != null ? mFragment.get() : null;
    }

    /**
     * 处理扫码结果
     *
     * @param data onActivityResult 中带的 data
     * @return 扫码结果为 null 时表示扫码失败
     */
    public static String handleScanResult(Intent data) {
        String result = null;

        if (data != null) {
            // Null data or a missing extra both yield null, which callers treat as a failed scan.
            result = data.getStringExtra("KEY_RESULT");
        }

        return result;
    }

    public static boolean isWebLinkUrlResult(String result) {

        if (TextUtils.isEmpty(result)) {
            return false;
        }
        // The pattern is compiled on every call from the current regUrl value.
        Pattern pattern = Pattern.compile(regUrl);
        Matcher matcher = pattern.matcher(result);
        return matcher.matches();
    }

    public static boolean isReceiptResult(String result) {

        if (TextUtils.isEmpty(result)) {
            return false;
        }
        // A receipt needs at least 7 comma-separated fields with "01" first: "01,a,b,c,d,e,f"
        // gives 7 parts and returns true. split drops trailing empty strings, so "01,,,,,," yields
        // a single part and returns false.
        String[] split = result.split(",");
        if (split.length >= 7 && TextUtils.equals(split[0], "01")) {
            return true;
        }

        return false;
    }


}
