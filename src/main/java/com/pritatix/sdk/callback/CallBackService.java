/*
 * Receives each account event after the game's own callback has been told, with the result JSON as
 * param and the game callback alongside. For a new account, registerCallBack is called before
 * loginCallBack.
 */
package com.pritatix.sdk.callback;

/**
 * 服务把每个账号事件交给它，再由它转给插件
 */
public interface CallBackService {

    void registerCallBack(String param, IPritaTixCallback callBack);

    void loginCallBack(String param, IPritaTixCallback callBack);

    void cancelCallBack(String param, IPritaTixCallback callBack);

    void payCallBack(String param, IPritaTixCallback callBack);

    void logoutCallBack(String param, IPritaTixCallback callBack);

    void quitCallBack(String param, IPritaTixCallback callBack);
}
