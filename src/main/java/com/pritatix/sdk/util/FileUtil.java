/*
 * Reads and writes whole files as UTF-8 text. saveData creates the folder and overwrites the file;
 * loadData returns null for a missing file and otherwise goes through readStream, which HttpUtil
 * also uses for reply bodies. The Pritatix variants do the same under a fixed hidden folder at the
 * root of external storage.
 */
package com.pritatix.sdk.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文本文件读写。pritatix数据放在外部存储的公共目录，公司各游戏共用
 */
public class FileUtil {

    private static final String PRITATIX_FOLDER = ".pritatix";

    public static void saveData(String data, String path, String file) throws IOException {
        // If the folder cannot be made, opening the file below throws IOException.
        new File(path).mkdirs();
        // FileOutputStream truncates, so the file afterwards holds only the new data.
        OutputStream out = new FileOutputStream(new File(path, file));
        try {
            out.write(data.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * @return 文件内容，文件不存在时为null
     */
    public static String loadData(String path, String file) throws IOException {
        File f = new File(path, file);
        if (!f.exists()) {
            return null;
        }
        return readStream(new FileInputStream(f));
    }

    /**
     * 读出流的全部内容（UTF-8）并关闭流
     */
    static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                result.write(buffer, 0, len);
            }
            // Decoding happens once at the end, so a multibyte character split across two buffer
            // reads stays intact.
            return result.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static void savePritatixData(String data, String name) throws IOException {
        saveData(data, pritatixPath(), name);
    }

    public static String loadPritatixData(String name) throws IOException {
        return loadData(pritatixPath(), name);
    }

    public static void deletePritatixFile(String name) {
        // The delete result is ignored, so a missing file is not an error.
        new File(pritatixPath(), name).delete();
    }

    private static String pritatixPath() {
        return Environment.getExternalStorageDirectory() + File.separator + PRITATIX_FOLDER;
    }
}
