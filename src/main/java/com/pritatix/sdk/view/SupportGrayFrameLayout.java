/*
 * FrameLayout subclass with only the code constructor. It adds no behaviour of its own.
 */
package com.pritatix.sdk.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 对话框的根布局
 */
public class SupportGrayFrameLayout extends FrameLayout {

    public SupportGrayFrameLayout(Context context) {
        super(context);
    }
}
