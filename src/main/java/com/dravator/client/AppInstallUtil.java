/*
 * Asks the package manager for a package's info and reports the package as absent when it is not
 * found. An empty or null name is absent without any lookup.
 */
package com.dravator.client;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class AppInstallUtil {

    /**
     * 应用是否已安装（Android 11 起需在清单的 queries 中声明包名）
     */
    public static boolean isInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
