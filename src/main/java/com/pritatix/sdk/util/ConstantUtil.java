/*
 * Holds the log tag shared by the SDK's debug messages.
 */
package com.pritatix.sdk.util;

public class ConstantUtil {
    public static final String TAG = "PritatixSDK";
}
