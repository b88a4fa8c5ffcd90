/*
 * Provides AES/CBC/PKCS5Padding helpers: encrypt returns the ciphertext as an uppercase hex string
 * and decrypt reverses it, with bytesToHexString and hexStringToBytes converting between bytes and
 * hex. getPlainText Base64-decodes its input to a hex string before decrypting it. Any failure in
 * these paths yields null instead of an exception.
 */
package com.dravaren.basesdk.utils;

import android.util.Base64;

import io.reactivex.annotations.Nullable;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * @des AES加密工具类
 */
@Deprecated
public class AESUtils {

    /**
     * Each byte is masked to 0..255 and padded to two digits, e.g. 0x0A gives "a" and then "0a";
     * null or empty input returns null.
     */
    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Uppercasing lets either case decode; an odd trailing character is dropped because the length
     * is halved, and a non-hex character maps to -1 in charToByte.
     */
    private static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || "".equals(hexString)) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * AES 加密
     *
     * @param data 明文
     * @param key  密钥
     * @param iv   偏移量，长度16
     * @return 密文的16进制字符串
     */
    private static String encrypt(String data, String key, String iv) {
        byte[] encrypted;
        try {
            // AES needs a 16-byte IV and a 16, 24 or 32-byte key; other lengths make init throw,
            // so null is returned.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
            data.getBytes(StandardCharsets.UTF_8);
            encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
        // PKCS5 padding always yields at least one 16-byte block, even for an empty string, so the
        // hex conversion gets non-empty input.
        return bytesToHexString(encrypted).toUpperCase();
    }

    private static String decrypt(String hex, String key, String iv) {
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            byte[] decode = hexStringToBytes(hex.toLowerCase());
            return new String(cipher.doFinal(decode), StandardCharsets.UTF_8);
        } catch (Exception e) {
        }
        return null;
    }

    @Nullable
    private static String getPlainText(String data) {
        String result = null;
        String cipherText;
        try {
            // The Base64 payload holds hex text, not raw ciphertext, so it is decoded to a String
            // that decrypt then parses as hex.
            cipherText = new String(Base64.decode(data.getBytes(), Base64.DEFAULT));
            result = decrypt(cipherText, "key", "iv");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
