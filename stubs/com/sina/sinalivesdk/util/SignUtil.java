// Stands in for the Weibo live IM SDK's request signer (com.sina.sinalivesdk.util.SignUtil).
// Kind: working replacement: MD5 hex digest of the parameters followed by the secret (none when null).
package com.sina.sinalivesdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SignUtil {
    private SignUtil() {
    }

    public static StringBuffer sign(String param, String secret) throws NoSuchAlgorithmException {
        String content = param + (secret == null ? "" : secret);
        byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
        StringBuffer sb = new StringBuffer(digest.length * 2);
        for (byte b : digest) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb;
    }
}
