/*
 * Runs HttpUtil.httpPost on a new thread for each call with a fixed 5000 ms timeout.
 */
package com.pritatix.sdk.util;

import com.pritatix.sdk.callback.Callable;

/**
 * HttpUtil的异步形式
 */
public class HttpUtils {

    private static final int TIMEOUT = 5000;

    /**
     * 在子线程提交body，应答内容（失败时为null）交给callable
     */
    public static void asyncPost(final String url, final String body, final Callable<String> callable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.httpPost(url, body, TIMEOUT);
                // The callable runs on that worker thread, not the caller's, and may be null to
                // ignore the reply.
                if (callable != null) {
                    callable.call(result);
                }
            }
        }).start();
    }
}
