/*
 * Classifies scanned strings. Each check first goes through parseHttpUrl, so only non-empty
 * hierarchical http or https strings can match, and then tests the host, the path or one query
 * parameter. The checks are independent, so one URL can satisfy several, and callers choose the
 * order in which they test them. The exchange methods pass their arguments straight to
 * ExchangeUtil.
 */
package com.dravator.client;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.dravator.client.auto.ExchangeUtil;

/**
 * 扫码结果的识别：平台链接、O2O 核销码，以及核销
 */
public class ClientUtils {
    // 平台的域名
    private static final String[] CLIENT_DOMAINS = {"sample-client.example", "test-platform.example"};

    /**
     * 是否平台地址：http(s) 地址，域名为平台域名或其子域名
     */
    public static boolean isClientUrl(String url) {
        Uri uri = parseHttpUrl(url);
        if (uri == null || uri.getHost() == null) {
            return false;
        }
        String host = uri.getHost().toLowerCase();
        for (String domain : CLIENT_DOMAINS) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * O2O 码：带 appId 参数的 http(s) 地址
     *
     * @return O2O 地址，不是 O2O 码时为 null
     */
    public static String handleO2OClientScanResult(String scanResult) {
        Uri uri = parseHttpUrl(scanResult);
        if (uri != null && !TextUtils.isEmpty(uri.getQueryParameter("appId"))) {
            // Returns the caller's original string unchanged, not a normalized form of it.
            return scanResult;
        }
        return null;
    }

    /**
     * 抽奖核销码：路径含 lottery
     */
    public static boolean isClientExchangeUrl(String url) {
        Uri uri = parseHttpUrl(url);
        // This is a substring test on the path, so /mylottery or /lottery2/x also count; the query
        // is not checked.
        return uri != null && uri.getPath() != null && uri.getPath().contains("lottery");
    }

    /**
     * 积分兑换核销码：带 orderId 参数
     */
    public static boolean isIntegralExchangeUrl(String url) {
        Uri uri = parseHttpUrl(url);
        return uri != null && !TextUtils.isEmpty(uri.getQueryParameter("orderId"));
    }

    /**
     * 话题入场券核销码：带 entryId 参数
     */
    public static boolean isEntryExchangeUrl(String url) {
        Uri uri = parseHttpUrl(url);
        return uri != null && !TextUtils.isEmpty(uri.getQueryParameter("entryId"));
    }

    public static void exchangeLottery(Activity activity, String url, String phone) {
        ExchangeUtil.exchangeLottery(activity, url, phone);
    }

    public static void exchangeIntegralGoods(Activity activity, String url, String phone, String appKey, String appSecret) {
        ExchangeUtil.exchangeIntegralGoods(activity, url, phone, appKey, appSecret);
    }

    public static void exchangeEntry(Activity activity, String url, String phone, String appKey, String appSecret) {
        ExchangeUtil.exchangeEntry(activity, url, phone, appKey, appSecret);
    }

    private static Uri parseHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Reads as (neither http nor https) or not hierarchical. Other schemes and relative
        // strings with a null scheme give null, and so does an opaque form such as http:foo, which
        // has no slash after the scheme.
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme) || !uri.isHierarchical()) {
            return null;
        }
        return uri;
    }
}
