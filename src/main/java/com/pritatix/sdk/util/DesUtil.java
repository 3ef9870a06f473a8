/*
 * Symmetric string encryption: encrypt turns UTF-8 text into single-line Base64 ciphertext and
 * decrypt reverses it, both building a fresh Cipher from the key on each call. Both return null on
 * any failure instead of throwing.
 */
package com.pritatix.sdk.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES/ECB/PKCS5Padding，密文为Base64，密钥取其前8个字节
 */
public class DesUtil {

    public static String encrypt(String data, String key) {
        try {
            byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8"));
            // NO_WRAP keeps the output on one line; decrypt decodes with DEFAULT, which also
            // accepts input containing line breaks.
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return 明文，不能解密时为null
     */
    public static String decrypt(String data, String key) {
        try {
            byte[] bytes = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec throws when the key has fewer than 8 bytes, which both callers turn into
        // null.
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
        return cipher;
    }
}
