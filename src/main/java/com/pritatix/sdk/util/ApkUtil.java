/*
 * Hashes the app's first signing signature with MD5Util.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ApkUtil {

    /**
     * @return 安装包签名证书的MD5，取不到时为null
     */
    @SuppressWarnings("deprecation")
    public static String getApkFileSign(Context context) {
        try {
            // Reads this package's signature list through the older GET_SIGNATURES flag, which is
            // why the deprecation warning is suppressed.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null && info.signatures.length > 0) {
                // Only the first signature is used, and it is hashed as the hex text from
                // toCharsString, so the result is the MD5 of that text rather than of the raw
                // bytes.
                return MD5Util.getMD5(info.signatures[0].toCharsString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
