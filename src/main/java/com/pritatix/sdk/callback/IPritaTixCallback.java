/*
 * Game-side listener with one method per account action, each receiving its result as a JSON
 * string.
 */
package com.pritatix.sdk.callback;

/**
 * 游戏的回调：每个结果是一个JSON对象，status为"1"表示成功，其他为失败码，另有memo
 */
public interface IPritaTixCallback {

    void loginCallBack(String result);

    void payCallBack(String result);

    void logoutCallBack(String result);

    void quitCallBack(String result);
}
