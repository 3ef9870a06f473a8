/*
 * Static string checks for numeric and blank input.
 */
package com.pritatix.sdk.util;

import android.text.TextUtils;

public class PreCheck {

    /**
     * 非空且全是数字
     */
    public static boolean isNum(String str) {
        return !TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str);
    }

    /**
     * 任意一个为null或只有空白
     */
    public static boolean isAnyBlank(String... strs) {
        // With no arguments the loop is skipped and false is returned.
        for (String str : strs) {
            if (str == null || str.trim().length() == 0) {
                return true;
            }
        }
        return false;
    }
}
