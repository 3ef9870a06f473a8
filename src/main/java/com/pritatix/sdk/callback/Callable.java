/*
 * One-method callback carrying a single result of type T; HttpUtils passes the reply text, or null
 * when the post failed.
 */
package com.pritatix.sdk.callback;

/**
 * 异步结果回调
 */
public interface Callable<T> {
    void call(T t);
}
