/*
 * Wraps an input stream so that reads return AES/CBC-decrypted bytes. A new cipher is built from
 * the fixed key and IV on each call.
 */
package com.obmerex.shuffle.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密规则文件(.cyrule)的读取. 文件格式: 规则集XML经AES/CBC/PKCS5Padding加密,
 * 密钥与初始向量为下面两个16字节常量(README中给出生成.cyrule文件的命令)
 */
public class EncryptUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final byte[] KEY = "cyrule-file-key!".getBytes(StandardCharsets.US_ASCII);

    private static final byte[] IV = "cyrule-file-iv!!".getBytes(StandardCharsets.US_ASCII);

    /**
     * 将加密的规则文件流包装为解密后的明文流
     * 
     * @param is 加密的规则文件流
     * @return 解密流
     * @throws IOException 初始化解密器失败
     */
    public static InputStream wrapDecrypt(InputStream is) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            // Decryption runs as the caller reads, so corrupt data or bad padding shows up while
            // reading or closing, not here; closing the result also closes is.
            return new CipherInputStream(is, cipher);
        } catch (GeneralSecurityException e) {
            // Only setup failures, such as a missing algorithm, reach here; they are rethrown as
            // IOException with the cause kept.
            throw new IOException("初始化规则文件解密器失败", e);
        }
    }
}
