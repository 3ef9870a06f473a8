/*
 * Single-method listener told whether SDK initialisation succeeded.
 */
package com.pritatix.sdk.callback;

/**
 * SDK初始化成功与否回调
 */
public interface IPritaTixInitCallback {
    void initCommplete(boolean success);
}
