/*
 * Finds a local IPv4 address by walking every network interface and its addresses in enumeration
 * order.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import java.net.InetAddress;
import java.net.Inet4Address;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetUtil {

    /**
     * @return 本机第一个非回环的IPv4地址，没有时为空串
     */
    public static String getIp(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
