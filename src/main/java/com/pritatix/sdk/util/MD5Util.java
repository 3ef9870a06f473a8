/*
 * Returns the hex MD5 of a string's UTF-8 bytes.
 */
package com.pritatix.sdk.util;

import java.security.MessageDigest;

public class MD5Util {

    /**
     * @return 32位小写十六进制的MD5，出错时为null
     */
    public static String getMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes the byte unsigned, so -1 prints as ff and 10 as 0a; the
                // 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
