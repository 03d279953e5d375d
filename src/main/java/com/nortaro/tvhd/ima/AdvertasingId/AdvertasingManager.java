/*
 * Static helpers that read and write advertising identifiers in the private MY_SETTINGS
 * preferences file. ADVERTISING_IDENTY holds the generated fallback ID that AdvertasingId reuses,
 * and ADID_KEY holds the last ID the background task resolved.
 */
package com.nortaro.tvhd.ima.AdvertasingId;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class AdvertasingManager {

    public static String ADID_KEY= "ADID_KEY";
    public static String MY_SETTINGS= "MY_SETTINGS";
    public static String ADVERTISING_IDENTY= "ADVERTASING_IDENTY";

    public static String getAdvId(Context context){
        SharedPreferences sharedPreferences= context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE);
        // Null means no fallback ID has been saved yet, which tells the caller to generate one.
        return sharedPreferences.getString(ADVERTISING_IDENTY, null);
    }

    public static void setAdId(Context context, String ad_id){
        setDefaultStringValue(context,ad_id,ADID_KEY);
    }

    public static void setAdvId(Context context,String advertastingId){
        SharedPreferences.Editor editor= context.getSharedPreferences(MY_SETTINGS,Context.MODE_PRIVATE).edit();
        editor.putString(ADVERTISING_IDENTY, advertastingId);
        editor.apply();
        editor.commit();
    }

    public static void setDefaultStringValue(Context context, String value, String key){
        SharedPreferences.Editor editor= context.getSharedPreferences(MY_SETTINGS,Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
        editor.commit();
    }
}
