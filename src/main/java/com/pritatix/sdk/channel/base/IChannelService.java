/*
 * Game-facing operations of a service: login, logout, pay and quit answer through an
 * IPritaTixCallback, while the two reports take role JSON and return nothing.
 */
package com.pritatix.sdk.channel.base;

import com.pritatix.sdk.callback.IPritaTixCallback;

/**
 * 游戏通过PritatixSDK.getInstance()调用的接口。callBack为null时用initSDK传入的回调
 */
public interface IChannelService {

    void login(IPritaTixCallback callBack);

    void logout(IPritaTixCallback callBack);

    /**
     * @param payJson 金额amount（分）、extInfo、roleId、userId
     */
    void pay(String payJson, IPritaTixCallback callBack);

    void quit(IPritaTixCallback callBack);

    void loginReport(String roleJson);

    void levelUpReport(String roleJson);

    boolean isInit();

    void destroy();
}
