/*
 * Common state for services: the channel list, the CallBackService and a default game callback,
 * plus registration as an Observer so update runs whenever the given observable notifies.
 * Construction needs a non-null observable; initSDK stores the default callback that
 * callbackOrDefault returns whenever a caller passes null.
 */
package com.pritatix.sdk.channel.base;

import android.app.Activity;

import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.IPritaTixCallback;

import java.util.Observable;
import java.util.Observer;

/**
 * 服务的基类。Observable的通知表示SDK配置已就绪
 */
public abstract class BaseService implements IChannelService, Observer {

    protected String[] mChannels;
    protected CallBackService mCallBackService;
    protected IPritaTixCallback mCallback;

    public BaseService(Observable observable, CallBackService callBackService) {
        this(null, observable, callBackService);
    }

    public BaseService(String[] channels, Observable observable, CallBackService callBackService) {
        // A null list becomes empty, so subclasses can loop over mChannels without a check.
        mChannels = channels == null ? new String[0] : channels;
        mCallBackService = callBackService;
        // Registration happens here, so update can be called as soon as the observable notifies,
        // even before initSDK.
        observable.addObserver(this);
    }

    public void initSDK(Activity activity, IPritaTixCallback callback) {
        mCallback = callback;
    }

    public abstract void setChannel(String channel);

    protected IPritaTixCallback callbackOrDefault(IPritaTixCallback callBack) {
        return callBack != null ? callBack : mCallback;
    }
}
