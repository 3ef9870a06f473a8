/*
 * Writes one value into a named SharedPreferences file by delegating to SharedPreferencesUtil.put,
 * which picks the typed setter from the value.
 */
package com.pritatix.sdk.util;

import android.content.Context;

/**
 * 同SharedPreferencesUtil
 */
public class PreferencesUtil {

    public static void savePreferences(Context context, String file, String key, Object value) {
        SharedPreferencesUtil.put(context, file, key, value);
    }
}
