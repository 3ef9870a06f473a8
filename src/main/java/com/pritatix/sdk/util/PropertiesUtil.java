/*
 * Keeps the SDK settings from the asset pritatix.properties in a static Properties object, and
 * loads or stores other properties files on disk. defaultProperties must run before
 * getPropertiesValue returns anything but empty strings. It replaces the whole set, so a failed
 * read leaves an empty set rather than the previous one.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Properties;

/**
 * assets/pritatix.properties中的SDK设置，以及其他properties文件的读写
 */
public class PropertiesUtil {

    public static final String CHANNEL_TYPE = "channelType";
    public static final String GAME = "game";

    private static final String DEFAULT_FILE = "pritatix.properties";

    /**
     * Starts empty, so any lookup before defaultProperties gives an empty string.
     */
    private static Properties sProperties = new Properties();

    public static void defaultProperties(Context context) {
        Properties properties = new Properties();
        try {
            InputStream in = context.getAssets().open(DEFAULT_FILE);
            try {
                // The asset is read as UTF-8. loadConfig instead uses the InputStream form, which
                // Properties reads as ISO-8859-1.
                properties.load(new InputStreamReader(in, "UTF-8"));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "读取" + DEFAULT_FILE + "失败: " + e);
        }
        // Assigned only after loading finishes, so readers never see a partly filled set.
        sProperties = properties;
    }

    /**
     * @return 设置值，没有时为空串
     */
    public static String getPropertiesValue(String key) {
        return sProperties.getProperty(key, "");
    }

    /**
     * @return 文件中的设置，文件不存在时为空
     */
    public static Properties loadConfig(String path, String file) {
        Properties properties = new Properties();
        // A missing file gives an empty Properties. A read error is printed, and whatever was
        // loaded before the error is returned.
        File f = new File(path, file);
        if (f.exists()) {
            try {
                InputStream in = new FileInputStream(f);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return properties;
    }

    public static void saveConfig(String path, String file, Properties properties) {
        try {
            // Failures in creating the directory or writing the file are printed and not rethrown,
            // so the caller gets no signal.
            new File(path).mkdirs();
            OutputStream out = new FileOutputStream(new File(path, file));
            try {
                properties.store(out, null);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
