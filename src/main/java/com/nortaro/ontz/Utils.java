/*
 * Static helpers. md5 turns a string into the lowercase hex form of its MD5 digest; closeQuietly
 * closes a stream without letting an IOException escape.
 */
package com.nortaro.ontz;

import java.io.Closeable;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            // getBytes uses the platform default charset, so the same text could hash differently
            // on platforms with different defaults.
            digest.update(s.getBytes());
            byte[] bytes = digest.digest();
            int len = bytes.length;
            StringBuilder sb = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                // Each byte becomes two hex digits, high half first, so the 16-byte digest gives
                // 32 characters. The mask runs after the byte is promoted to int, so a negative
                // byte such as 0xAB still yields 'a' then 'b'.
                sb.append(Character.forDigit((bytes[i] & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(bytes[i] & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // When MD5 is unavailable, the stack trace is printed and an empty string is returned
            // instead of throwing.
            return "";
        }
    }

    /** Closes a stream that may be null, as a finally block does after a failed transfer. */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
