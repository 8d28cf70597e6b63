/*
 * Computes MD5 digests of UTF-8 strings and of file contents, returned as lowercase hex. Both
 * paths take a fresh MessageDigest from newDigest and finish with toHex; encrypt only forwards to
 * stringToMD5.
 */
package com.evralix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具：结果为 32 位小写十六进制字符串
 */
public class MD5Util {

    /**
     * 字符串（UTF-8）的 MD5，用于密码、验证码等提交前加密
     */
    public static String encrypt(String str) {
        return stringToMD5(str);
    }

    /**
     * 字符串（UTF-8）的 MD5
     */
    public static String stringToMD5(String str) {
        // A new digest on every call means no MessageDigest state is shared between threads; a
        // null str throws NullPointerException.
        MessageDigest digest = newDigest();
        return toHex(digest.digest(str.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * 文件内容的 MD5，文件不存在或读取失败时返回 null
     */
    public static String getFileMD5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest digest = newDigest();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The file is hashed in 8 KB chunks, so large files are never held in memory whole.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Wrapping in an unchecked exception spares every caller a checked
            // NoSuchAlgorithmException.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two hex digits, high nibble first; masking after the shift drops
            // sign extension, so byte -1 gives "ff" and 0x0a gives "0a". That makes 32 characters
            // for 16 digest bytes.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
