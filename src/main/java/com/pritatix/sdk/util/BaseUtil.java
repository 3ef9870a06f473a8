/*
 * Logs at debug level; String.valueOf turns a null message into the text null.
 */
package com.pritatix.sdk.util;

import android.util.Log;

public class BaseUtil {

    public static void logDebugMsg(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
