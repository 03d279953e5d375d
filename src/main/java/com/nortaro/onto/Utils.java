/*
 * Hashes a string's bytes, encoded in the platform default charset, with MD5 and returns the
 * digest as lowercase hex. If MD5 is unavailable it returns an empty string.
 */
package com.nortaro.onto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
    public static String md5(final String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(s.getBytes());

            byte[] digest = md.digest();
            int l = digest.length;
            StringBuilder hexString = new StringBuilder(l << 1);
            for (int i = 0; i < l; i++) {
                // Each byte becomes two hex digits, high nibble first. The masks stop sign
                // extension, so byte -1 (0xff) gives f and f.
                hexString.append(Character.forDigit((digest[i] & 0xf0) >> 4, 16));
                hexString.append(Character.forDigit(digest[i] & 0x0f, 16));
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }
}
