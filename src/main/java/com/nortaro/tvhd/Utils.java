/*
 * Collects device and app details into request headers, and checks whether a browser is installed.
 * getUserAgentHeaderMap pairs the standard User-Agent name with the URI-encoded WebView agent, and
 * the custom agent name with a JSON string from getXLhdUserAgent. That string is assembled from
 * getBuildVersion, getDeviceName, getDeviceId and isHuaweiDevice, each of which falls back to a
 * fixed value on an exception. checkBrowser stands apart and asks the package manager which
 * activities can view a web link.
 */
package com.nortaro.tvhd;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebSettings;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class Utils {

    public static String userAgentName = "User-Agent";
    public static String xLhdAgentName = "X-LHD-Agent";

    public static boolean checkBrowser(Context context) {
        String url = "https://www.google.ru";
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        boolean is_browserExist = false;

        int flags = 0;
        //Flag required to define MATCH_ALL for >= 23 API
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up, MATCH_ALL turns off the platform's filtering of results, so every
            // matching activity is returned.
            flags = PackageManager.MATCH_ALL;
        }

        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(
                browserIntent, flags)) {
            try {
                // Only exported activities whose targetActivity is set count, and the platform
                // sets that field for activity aliases. The first such match returns true; if
                // nothing resolves or nothing qualifies, the result is false.
                ActivityInfo activity = info.activityInfo;

                //Does the browser exists for public purposes?
                if (!activity.exported)
                    continue;

                    //Does the browser have a target activity?
                if (activity.targetActivity != null) {
                    is_browserExist = true;
                    break;//a browser exists, jumping out
                }
            } catch (Exception e) {
                // A failure on one entry is printed and the loop moves on to the next.
                e.printStackTrace();
            }
        }
        return is_browserExist;
    }

    public static int getBuildVersion() {

        try {
            return Build.VERSION.SDK_INT;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getDefaultUserAgent(Context context) {

        try {
            // Either value is URI-encoded, and an unset http.agent property gives an empty string.
            return Uri.encode(WebSettings.getDefaultUserAgent(context));
        } catch (Exception e) {
            //fall back to the system http agent
            return Uri.encode(System.getProperty("http.agent", ""));
        }
    }

    /**
     * @return the Android ID of the device
     */
    public static String getDeviceId(Context context) {
        String deviceId;
        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // Any exception yields a fixed placeholder string instead of an id.
            deviceId = "device_id_null";
        }
        return deviceId;
    }

    /**
     * Возвращает название устройства (вендора и модели)
     */
    public static String getDeviceName() {
        try {
            // Joins product and model with a literal plus and then URL-encodes the result in the
            // platform default charset, so the plus becomes %2B and spaces become +; for example,
            // product abc and model X 1 give abc%2BX+1.
            String encodedModel = URLEncoder.encode(
                    android.os.Build.PRODUCT + "+" + android.os.Build.MODEL);
            return encodedModel;
        } catch (Exception e) {
            return "undefinded";
        }
    }

    public static Map getUserAgentHeaderMap(Context context) {
        // Returns two entries, keyed by the two header names above.
        HashMap userAgent = new HashMap();

        //Add classic user-agent header field
        userAgent.put(Utils.userAgentName, Utils.getDefaultUserAgent(context));

        //add app specific agent header
        userAgent.put(Utils.xLhdAgentName, Utils.getXLhdUserAgent(context));

        return userAgent;
    }

    public static String getXLhdUserAgent(Context context) {
        String mStaticUserAgent = "";

            // Builds JSON by concatenation, with fixed platform, app and version fields plus the
            // sdk level, device name, device id and the 0 or 1 Huawei flag, all as strings. Values
            // are inserted as they are, and the URL encoding in getDeviceName keeps quotes out of
            // the name field.
            mStaticUserAgent = "{\"platform\":\"android\",\"app\":\"com.andevapps.tvhd\",\"version_name\":\"1.2.5\",\"version_code\":\"265\",\"sdk\":\"" +
                    getBuildVersion() +
                    "\",\"name\":\"" + getDeviceName() + "\",\"device_id\":\"" + getDeviceId(context) + "\",\"is_huawei\":\"" + isHuaweiDevice() + "\"}";


        return mStaticUserAgent;
    }

    public static byte isHuaweiDevice() {
        // Returned as a byte so that it concatenates as 1 or 0; the manufacturer is lowercased
        // first, so any capitalisation of huawei matches.
        byte is_huawei = 0;
        if (android.os.Build.MANUFACTURER.toLowerCase().contains("huawei")) {
            is_huawei = 1;
        }
        return is_huawei;
    }
}
