/*
 * Blocking HTTP client: httpGet and httpPost both go through request, which sends a POST whenever
 * a body is given and reads the whole reply as UTF-8 text through FileUtil.readStream.
 */
package com.pritatix.sdk.util;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步HTTP请求，须在子线程调用
 */
public class HttpUtil {

    /**
     * @return 应答内容，失败或非200时为null
     */
    public static String httpGet(String url, int timeout) {
        return request(url, null, timeout);
    }

    /**
     * 以表单提交body
     * @return 应答内容，失败或非200时为null
     */
    public static String httpPost(String url, String body, int timeout) {
        // A null body becomes empty text, so the call still goes out as a POST rather than a GET.
        return request(url, body == null ? "" : body, timeout);
    }

    private static String request(String url, String body, int timeout) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The same timeout in milliseconds bounds both connecting and each read.
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            // A null body is how httpGet keeps the default GET method.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200, including other 2xx codes, returns null without reading
            // the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return FileUtil.readStream(conn.getInputStream());
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "http " + url + " 失败: " + e);
            return null;
        } finally {
            if (conn != null) {
                // Disconnect runs on every path, including the early non-200 return.
                conn.disconnect();
            }
        }
    }
}
