/*
 * Keeps protocol pages in the app's files/html directory in step with the config. checkHtmlUpdate
 * compares the configured htmlVersion with the one stored in shared preferences and, when they
 * differ, downloads and unpacks the zip on a background thread. The new version is stored only
 * after the unzip completes, so a failed download is tried again on the next check.
 */
package com.pritatix.sdk.service;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 协议页面更新：SdkConfig的htmlVersion与已保存的不同时，下载html压缩包解压到files/html
 */
public class DownloadHtmlManager {

    private static final String HTML_FILE = "html_version_file";
    private static final String HTML_KEY = "html_version";
    private static final DownloadHtmlManager INSTANCE = new DownloadHtmlManager();

    public static DownloadHtmlManager getInstance() {
        return INSTANCE;
    }

    public void checkHtmlUpdate(Activity activity) {
        // The application context is captured so the worker thread does not hold the Activity.
        final Context context = activity.getApplicationContext();
        final String version = SdkConfigManager.getInstanse().getUrlApi("htmlVersion");
        final String url = SdkConfigManager.getInstanse().getUrlApi("html");
        // Nothing happens if either value is missing or the version equals the stored one: config
        // "3" against stored "3" returns here, "4" against "3" downloads.
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(url)
                || version.equals(SharedPreferencesUtil.get(context, HTML_FILE, HTML_KEY, ""))) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Files are written over the existing directory; entries absent from the new
                    // zip are left in place.
                    unzip(new URL(url).openStream(), new File(context.getFilesDir(), "html"));
                    SharedPreferencesUtil.put(context, HTML_FILE, HTML_KEY, version);
                } catch (Exception e) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "html更新失败: " + e);
                }
            }
        }).start();
    }

    /**
     * Directory entries create folders; each file entry first creates its parent folders, then has
     * its bytes copied in 4096-byte chunks.
     */
    private static void unzip(InputStream in, File dir) throws Exception {
        ZipInputStream zip = new ZipInputStream(in);
        try {
            byte[] buffer = new byte[4096];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                int len;
                // ZipInputStream.read returns -1 at the end of the current entry, so each loop
                // copies exactly one file.
                while ((len = zip.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.close();
            }
        } finally {
            // Closing the zip stream also closes the download stream it wraps.
            zip.close();
        }
    }
}
