/*
 * Computes an MD5 digest of a string's UTF-8 bytes and returns it as 32 uppercase hex characters.
 */
package com.obmerex.shuffle.licence;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要, 用于校验Licence文件内容
 */
public class MD5 {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * @param str 原文(UTF-8)
     * @return 32位大写十六进制MD5摘要
     */
    public String getMD5ofStr(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes two hex digits; masking with 0x0F undoes sign extension, so
                // byte 0xA5 gives 'A' then '5'.
                sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
