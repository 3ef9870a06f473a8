/*
 * Looks up the host app's resources by type and name at run time through getIdentifier, and builds
 * URIs for asset files, preferring a downloaded copy when asked to.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import java.io.File;

/**
 * 按名称查找资源
 */
public class ResUtil {

    /**
     * @return 资源id，没有时为0
     */
    public static int getResId(Context context, String type, String name) {
        // Searches the context's own package; for example, type string with name lt_confirm_text.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * @return 字符串资源，没有时为空串
     */
    public static String getString(Context context, String name) {
        int id = getResId(context, "string", name);
        // getIdentifier returns 0 when nothing is found, so a missing name gives an empty string
        // instead of an exception.
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * @param checkDownload 为true时，files/dir下已下载的同名文件优先于assets
     * @return 文件的URI
     */
    public static String getAssetFileUri(Context context, String dir, String name, boolean checkDownload) {
        if (checkDownload) {
            File file = new File(context.getFilesDir(), dir + File.separator + name);
            if (file.exists()) {
                return "file://" + file.getAbsolutePath();
            }
        }
        return "file:///android_asset/" + dir + "/" + name;
    }
}
