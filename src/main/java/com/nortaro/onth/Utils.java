/*
 * Returns the MD5 hash of a string's bytes, in the platform default charset, as lowercase hex.
 */
package com.nortaro.onth;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.reset();
            digest.update(s.getBytes());
            byte[] bytes = digest.digest();
            int len = bytes.length;
            // Each of the 16 digest bytes becomes two hex digits, high nibble first, giving 32
            // characters.
            StringBuilder sb = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                sb.append(Character.forDigit((bytes[i] & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(bytes[i] & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, after the stack trace is printed.
        return "";
    }
}
