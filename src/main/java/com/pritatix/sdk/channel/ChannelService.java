/*
 * Builds one channel object by reflection for each name in mChannels, keeps them in config order,
 * and forwards each game call to the current one. initSDK has to run before the config
 * notification reaches update, because update only initialises objects already in the map and then
 * marks the service ready. The first channel created becomes current until setChannel picks
 * another known name.
 */
package com.pritatix.sdk.channel;

import android.app.Activity;
import android.text.TextUtils;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;

/**
 * 渠道服务：渠道列表中每个渠道一个ChannelSdkBase，游戏的调用交给当前渠道
 */
public class ChannelService extends BaseService {

    /**
     * LinkedHashMap keeps config order, so the first name that loads becomes the default, and init
     * and onDestroy run in that order.
     */
    private final Map<String, ChannelSdkBase> mChannelSdks = new LinkedHashMap<>();
    private ChannelSdkBase mCurrent;
    private boolean mInit = false;

    public ChannelService(String[] channels, Observable observable, CallBackService callBackService) {
        super(channels, observable, callBackService);
    }

    @Override
    public void initSDK(Activity activity, IPritaTixCallback callback) {
        super.initSDK(activity, callback);
        // Clearing makes a repeat initSDK rebuild the channel set instead of adding to it.
        mChannelSdks.clear();
        mCurrent = null;
        String game = SdkConfigManager.getInstanse().getGame();
        for (String name : mChannels) {
            // Names are trimmed and blank entries skipped, so a list such as "uc, ,qq" yields uc
            // and qq.
            name = name.trim();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            // uc -> com.pritatix.sdk.channel.uc.UcSdkUser
            String className = "com.pritatix.sdk.channel." + name + "."
                    + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "SdkUser";
            try {
                // The class needs a public (Activity, String) constructor; any failure, including
                // a missing class or a type that is not a ChannelSdkBase, is logged and that
                // channel is skipped.
                ChannelSdkBase sdk = (ChannelSdkBase) Class.forName(className)
                        .getConstructor(Activity.class, String.class).newInstance(activity, game);
                // Injected after construction, so a channel constructor cannot use these fields
                // yet.
                sdk.mIPritaTixCallback = callback;
                sdk.mCallBackService = mCallBackService;
                mChannelSdks.put(name, sdk);
                if (mCurrent == null) {
                    mCurrent = sdk;
                }
            } catch (Exception e) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "渠道" + name + "创建失败: " + e);
            }
        }
    }

    /**
     * SDK配置就绪：初始化各渠道SDK
     */
    @Override
    public void update(Observable observable, Object arg) {
        // Calls init on every channel built so far, then marks the service ready even when the map
        // is empty.
        for (ChannelSdkBase sdk : mChannelSdks.values()) {
            sdk.init();
        }
        mInit = true;
    }

    @Override
    public void setChannel(String channel) {
        // Unknown names are ignored and leave the current channel unchanged.
        ChannelSdkBase sdk = mChannelSdks.get(channel);
        if (sdk != null) {
            mCurrent = sdk;
        }
    }

    @Override
    public void login(IPritaTixCallback callBack) {
        // Every forwarding method uses mCurrent, which stays null if no channel could be created.
        mCurrent.doSdkLogin(callbackOrDefault(callBack));
    }

    @Override
    public void logout(IPritaTixCallback callBack) {
        mCurrent.doSdkLogout(callbackOrDefault(callBack));
    }

    @Override
    public void pay(String payJson, IPritaTixCallback callBack) {
        mCurrent.doSdkPay(payJson, callbackOrDefault(callBack));
    }

    @Override
    public void quit(IPritaTixCallback callBack) {
        mCurrent.doSdkQuit(callbackOrDefault(callBack));
    }

    @Override
    public void loginReport(String roleJson) {
        mCurrent.loginReport(roleJson);
    }

    @Override
    public void levelUpReport(String roleJson) {
        mCurrent.levelUpReport(roleJson);
    }

    @Override
    public boolean isInit() {
        return mInit;
    }

    @Override
    public void destroy() {
        // onDestroy goes to every channel, not only the current one.
        for (ChannelSdkBase sdk : mChannelSdks.values()) {
            sdk.onDestroy();
        }
    }
}
