/*
 * Reads device information: the configured UI language, and the OAID, which is delivered through a
 * callback from MdidSdkHelper.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.pritatix.sdk.callback.Callable;

public class PhoneUtil {

    /**
     * @return 系统语言，如zh
     */
    @SuppressWarnings("deprecation")
    public static String getLanguage(Context context) {
        // Uses the primary locale of the current configuration and returns its ISO language code,
        // e.g. en.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * 通过OAID SDK获取oaid，取不到时交给callable的是null
     */
    public static void getOAID(Context context, final Callable<Object> callable) {
        try {
            // The result reaches callable only from the listener or from the catch block. Catching
            // Throwable also covers errors such as a missing SDK class at run time, which then
            // yield null.
            MdidSdkHelper.InitSdk(context, false, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier supplier) {
                    callable.call(isSupport && supplier != null ? supplier.getOAID() : null);
                }
            });
        } catch (Throwable e) {
            callable.call(null);
        }
    }
}
