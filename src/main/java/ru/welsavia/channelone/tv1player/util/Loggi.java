package ru.welsavia.channelone.tv1player.util;

import android.util.Log;

/**
 * The SDK's log. Every message goes to android.util.Log under the tag set by setTag, and only while
 * logging is enabled; a call's own tag is written before its message.
 */
public class Loggi {
    private static String tag = "Loggi";
    private static boolean isEnabled;

    public static void setTag(String tag) {
        Loggi.tag = tag;
    }

    public static void setIsEnabled(boolean isEnabled) {
        Loggi.isEnabled = isEnabled;
    }

    public static void d(String message) {
        if (isEnabled) Log.d(tag, message);
    }

    public static void d(String subTag, String message) {
        d(subTag + ": " + message);
    }

    public static void i(String message) {
        if (isEnabled) Log.i(tag, message);
    }

    public static void i(String subTag, String message) {
        i(subTag + ": " + message);
    }

    public static void w(String message) {
        if (isEnabled) Log.w(tag, message);
    }

    public static void w(String subTag, String message) {
        w(subTag + ": " + message);
    }

    public static void e(String message) {
        if (isEnabled) Log.e(tag, message);
    }

    public static void e(String subTag, String message) {
        e(subTag + ": " + message);
    }

    public static void e(String message, Throwable throwable) {
        if (isEnabled) Log.e(tag, message, throwable);
    }
}
