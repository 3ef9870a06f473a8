/*
 * Singleton that forwards account events to monitoring plugins over HTTP. initOnApplication has to
 * come first: it reads each name in SdkConstant.MONITOR_PLUGS from the SDK config and keeps those
 * with a non-empty url, and until then, or if none qualify, every report does nothing. Each event
 * is posted as a form body to every kept url on its own background thread, and the reply is only
 * logged.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 把账号事件转给SdkConfig中配置的监测插件，每个插件的配置url是事件的提交地址
 */
public class PlugManager {

    private static final PlugManager INSTANCE = new PlugManager();

    /**
     * 已配置的插件名和url
     */
    private final Map<String, String> mPlugUrls = new LinkedHashMap<>();

    public static PlugManager getInstance() {
        return INSTANCE;
    }

    public void initOnApplication(Context context) {
        // Clearing first lets a repeat call follow a changed config without keeping urls from the
        // previous one.
        mPlugUrls.clear();
        for (String plug : SdkConstant.MONITOR_PLUGS) {
            // The url value may be any object; it is kept as its toString text.
            Object url = SdkConfigManager.getInstanse().getPlugConfig(plug).get("url");
            if (url != null && !TextUtils.isEmpty(url.toString())) {
                mPlugUrls.put(plug, url.toString());
            }
        }
    }

    /**
     * 每次安装只上报一次激活
     */
    public void initOnActivity(Activity activity) {
        // The flag defaults to false, so the first launch after install posts activate with empty
        // params; true is stored right after the posts start, without waiting for their replies.
        if (!(boolean) SharedPreferencesUtil.get(activity, SdkConstant.ACTIVATE_REPORT_FILE, SdkConstant.ACTIVATE_REPORT_KEY, false)) {
            report("activate", "");
            SharedPreferencesUtil.put(activity, SdkConstant.ACTIVATE_REPORT_FILE, SdkConstant.ACTIVATE_REPORT_KEY, true);
        }
    }

    public void register(String param) {
        report("register", param);
    }

    public void login(String param) {
        report("login", param);
    }

    public void pay(String param) {
        report("pay", param);
    }

    public void logout(String param) {
        report("logout", param);
    }

    private void report(final String event, String param) {
        for (final Map.Entry<String, String> plug : mPlugUrls.entrySet()) {
            // The body is event=<name>&params=<param>, e.g. event=login&params={"a":1}; a null
            // param is formatted as the text null.
            HttpUtils.asyncPost(plug.getValue(), String.format("event=%s&params=%s", event, param), new Callable<String>() {
                @Override
                public void call(String s) {
                    // Runs on the worker thread; a null s means the post failed.
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, plug.getKey() + " " + event + " 上报: " + s);
                }
            });
        }
    }
}
