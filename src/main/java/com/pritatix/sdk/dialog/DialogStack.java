/*
 * Process-wide singleton holding a weak reference to the last Activity passed to onStart, so the
 * reference does not keep a finished Activity alive.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 记录当前显示SDK对话框的Activity
 */
public class DialogStack {

    private static final DialogStack INSTANCE = new DialogStack();

    private WeakReference<Activity> mTop = new WeakReference<>(null);

    public static DialogStack getInstance() {
        return INSTANCE;
    }

    public void onStart(Activity activity) {
        mTop = new WeakReference<>(activity);
    }
}
