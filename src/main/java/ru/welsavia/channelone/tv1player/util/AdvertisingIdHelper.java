/*
 * Fetches the device advertising ID from Google Play services on a background AsyncTask and caches
 * it in one shared instance. setupAdvertisingString starts a lookup only while no ID is cached;
 * the result is stored in id by onPostExecute, so getAdvertisingId returns null until then. When
 * tracking is limited or the lookup fails, an empty string is stored, which also stops later
 * lookups.
 */
package ru.welsavia.channelone.tv1player.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdHelper {
    public String id;
    public static volatile AdvertisingIdHelper instance;

    /**
     * Double-checked locking on the volatile field: the local copy saves a second volatile read,
     * and the recheck inside the lock stops two threads from both creating an instance.
     */
    public static AdvertisingIdHelper getInstance() {
        AdvertisingIdHelper localInstance = instance;
        if (localInstance == null) {
            synchronized (AdvertisingIdHelper.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AdvertisingIdHelper();
                }
            }
        }
        return localInstance;
    }


    public AdvertisingIdHelper() {
        id = null;
    }

    public String getAdvertisingId() {
        return id;
    }

    public void setupAdvertisingString(Context context) {
        // Each call made before the first task finishes starts another task, since id stays null
        // until onPostExecute runs.
        if (id == null) {
            new GetGAIDTask(context).execute();
        }
    }

    public class GetGAIDTask extends AsyncTask<String, Void, String> {

        public Context context;

        public GetGAIDTask(Context context) {
            this.context = context;
        }

        @Override
        public String doInBackground(String... strings) {
            AdvertisingIdClient.Info adInfo = null;

            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());

                // With limited ad tracking an empty string is returned instead of the ID.
                if (adInfo.isLimitAdTrackingEnabled()) {
                    return "";
                }
            } catch (IOException e) {
                Loggi.e("IO_EXCEPTION: ", e);
            } catch (GooglePlayServicesNotAvailableException e) {
                Loggi.e("GOOGLE_PLAY_SERVICES_NOT_AVAILABLE: ", e);
            } catch (GooglePlayServicesRepairableException e) {
                Loggi.e("GOOGLE_PLAY_SERVICES_REPAIRABLE: ", e);
            } catch (Exception e) {
                Loggi.e("EXCEPTION: ", e);
            }

            // If getAdvertisingIdInfo threw, adInfo is still null and an empty string is returned.
            return adInfo == null ? "" : adInfo.getId();
        }

        @Override
        public void onPostExecute(String advertisingId) {
            // AsyncTask runs this on the main thread, so the shared id field is written there, not
            // on the background thread.
            id = advertisingId;
        }
    }
}
