/*
 * Reads the device advertising ID through Google Play services on a background thread and stores
 * it on the UI thread. When limit ad tracking is enabled, the ID lookup fails or adInfo is null,
 * doInBackground yields the fixed all-zero ID string. onPostExecute writes the result into
 * MainActivity.advertisingId, into two preference keys and into the app log.
 */
package com.nortaro.ontz;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

class MainActivity$GetAdvIDAsync extends AsyncTask<Void, Void, String>
{
    final MainActivity mainActivity;

    MainActivity$GetAdvIDAsync(MainActivity mainactivity)
    {
        mainActivity = mainactivity;
    }

    protected String fetchAdvertisingId(Void ... voids) {
        AdvertisingIdClient.Info adInfo = null;

        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mainActivity.getApplicationContext());
            // When tracking is limited, the fixed string is returned without reading the real ID.
            if (adInfo.isLimitAdTrackingEnabled() == true) { return "00000000-0000-0000-0000-000000000000"; }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }

        // If the lookup above threw, adInfo is still null, so getId throws. The catch here turns
        // that into the same fixed string.
        try
        {
            return adInfo.getId();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "00000000-0000-0000-0000-000000000000";
        }
    }

    /**
     * Runs on the UI thread. The same value is saved under both AdvId and AdvIdForReport. Each
     * apply queues the editor's pending changes for an asynchronous write, so the second apply
     * also carries the first key.
     */
    protected void saveAdvertisingId(String result) {
        super.onPostExecute(result);
        mainActivity.advertisingId = result;
        SharedPreferences.Editor editor = mainActivity.preferences.edit();
        editor.putString("AdvId", mainActivity.advertisingId);
        editor.apply();
        editor.putString("AdvIdForReport", mainActivity.advertisingId);
        editor.apply();

        // Logs whatever string was stored, including the fixed fallback.
        mainActivity.appendLog("get advid: " + mainActivity.advertisingId);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        return fetchAdvertisingId(voids);
    }

    @Override
    protected void onPostExecute(String result) {
        saveAdvertisingId(result);
    }

}
