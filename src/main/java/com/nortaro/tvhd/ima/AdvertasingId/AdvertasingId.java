/*
 * Resolves an advertising identifier on a background thread and hands it to an optional listener.
 * doInTask starts the task, which runs getAdvertastingId off the main thread; on completion it
 * clears in_progress, saves the ID with AdvertasingManager.setAdId and calls onSuccess. If ad
 * tracking is limited or the platform lookup throws, a locally generated digit ID is used instead,
 * created once and then reused from preferences.
 */
package com.nortaro.tvhd.ima.AdvertasingId;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Random;

public class AdvertasingId {

    public String advertasingId;
    public Context context;
    public IAdvertasingId iAdvertasingId;
    /**
     * True only between onPreExecute and onPostExecute, while a lookup is running.
     */
    public boolean in_progress;

    public AdvertasingId(Context context) {
        this.context = context;
    }

    public class GenerationAdvertasingIdTask extends AsyncTask<Void, Void, Void> {

        private GenerationAdvertasingIdTask() {}

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            in_progress= true;
        }

        @Override
        public Void doInBackground(Void... voids) {
            advertasingId= getAdvertastingId(context);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            in_progress= false;
            AdvertasingManager.setAdId(context,advertasingId);
            if(iAdvertasingId != null){
                iAdvertasingId.onSuccess(advertasingId);
            }
        }
    }

    public void doInTask(){
        new GenerationAdvertasingIdTask().execute();
    }

    public static String getAdvertastingId(Context context){
        try {
            AdvertisingIdClient.Info info= AdvertisingIdClient.getAdvertisingIdInfo(context);
            // Limited tracking and any exception both lead to the generated ID.
            if(info.isLimitAdTrackingEnabled()) {
                return generateRandomAdvertastingId(context);
            }else {
                return info.getId();
            }
        }catch (Exception e){
            return generateRandomAdvertastingId(context);
        }
    }

    public static String generateRandomAdvertastingId(Context context){
        try {
            String advertising_id=  AdvertasingManager.getAdvId(context);
            if(advertising_id != null) {
                return advertising_id;
            }else {
                // Builds groups of 8, 4, 4, 4 and 12 digits joined by dashes, 36 characters in
                // all, and saves it so later calls return the same value.
                StringBuilder id = new StringBuilder(generateRandomAdvertastingId(8) + "-");
                for (int i = 0; i < 3; i++) {
                    id.append(generateRandomAdvertastingId(4)).append("-");
                }
                id.append(generateRandomAdvertastingId(12));
                AdvertasingManager.setAdvId(context,id.toString());
                return id.toString();
            }
        }catch (Exception e){}
        return "00000000-0000-0000-0000-000000000000";
    }

    public static String generateRandomAdvertastingId(int length){
        Random random = new Random();
        StringBuilder id= new StringBuilder();
        // Each position is one decimal digit, so the result is exactly length characters long.
        for(int i = 0; i < length; i++){
            id.append(random.nextInt(10));
        }
        return id.toString();
    }

    public void setiAdvertasingId(IAdvertasingId iAdvertasingId) {
        this.iAdvertasingId = iAdvertasingId;
    }
}
