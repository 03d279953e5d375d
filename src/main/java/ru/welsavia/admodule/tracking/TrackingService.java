/*
 * Handles queued intents one at a time and fires a single tracking request for each.
 * TrackingHolder reads the URL, type, user agent, cookie flag and optional PendingIntent from the
 * extras and strips whitespace from the URL. A URL that starts with http is requested
 * asynchronously through the Retrofit client, and the outcome is reported through the
 * PendingIntent as TRACKING_RESULT_OK or TRACKING_RESULT_ERROR. Any other URL is reported as an
 * error at once. On Android O and later the service also runs in the foreground with an empty
 * notification.
 */
package ru.welsavia.admodule.tracking;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.welsavia.admodule.api.RetrofitXmlClient;
import ru.welsavia.admodule.api.TrackingApi;

public class TrackingService extends IntentService {
    /**
     * Callers must fill the extras under these exact keys; only the tracking URL has to be
     * present.
     */
    public static final String EXTRA_USER_AGENT = "user_agent";
    public static final String EXTRA_TRACKING_URL = "tracking_url";
    public static final String EXTRA_TRACKING_TYPE = "tracking_type";
    public static final String EXTRA_TRACKING_SEND_COOKIES = "traking_send_cookies";
    public static final String EXTRA_PENDING_BROADCAST = "pending_broadcast";
    /**
     * Sent as the PendingIntent result code: 660 for a successful HTTP response, 662 for an HTTP
     * error, a network failure or a non-http URL.
     */
    public static final int TRACKING_RESULT_OK = 660;
    public static final int TRACKING_RESULT_ERROR = 662;

    private static final String logTag = TrackingService.class.getSimpleName();

    public TrackingService() {
        super(TrackingService.class.getSimpleName());
    }

    private static class TrackingHolder {
        final String userAgent;
        final String trackedUrl;
        final String trackingType;
        final PendingIntent pendingBroadcast;
        final boolean sendCookies;

        private TrackingHolder(String userAgent, String trackedUrl, String trackingType, PendingIntent pendingBroadcast, boolean sendCookies) {
            this.userAgent = userAgent;
            this.trackedUrl = trackedUrl;
            this.trackingType = trackingType;
            this.pendingBroadcast = pendingBroadcast;
            this.sendCookies = sendCookies;
        }

        static TrackingHolder fromIntent(Intent intent) {
            String userAgent = intent.getStringExtra(EXTRA_USER_AGENT);
            String trackingUrl = intent.getStringExtra(EXTRA_TRACKING_URL);
            String trackingType = intent.getStringExtra(EXTRA_TRACKING_TYPE);
            PendingIntent pendingBroadcast = intent.getParcelableExtra(EXTRA_PENDING_BROADCAST);
            boolean sendCookies = intent.getBooleanExtra(EXTRA_TRACKING_SEND_COOKIES, false);

            //strip all whitespace from the url
            trackingUrl = trackingUrl.replaceAll("\\s", "");

            return new TrackingHolder(userAgent, trackingUrl, trackingType, pendingBroadcast, sendCookies);
        }

        @Override
        public String toString() {
            return new StringBuilder()
                    .append(" type = ").append(trackingType)
                    .append("; trackedUrl = ").append(trackedUrl)
                    .append("; pendingBroadcast = ").append(pendingBroadcast)
                    .append("; sendCookies = ").append(sendCookies)
                    .toString();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On Android O and later the channel has to exist before the notification is built for it.
        // startForeground then keeps the service running with notification id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "channel_id";
            NotificationChannel notificationChannel = new NotificationChannel(
                    channelId,
                    "channel_name",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            Notification notification = new NotificationCompat.Builder(this, channelId)
                    .setContentTitle("")
                    .setContentText("").build();
            startForeground(1, notification);
        }
    }

    @Override
    protected void onHandleIntent(@Nullable final Intent intent) {
        if (intent != null) {
            final TrackingHolder holder = TrackingHolder.fromIntent(intent);
            // The prefix check accepts both http and https. Other schemes, an empty string or
            // leading text are reported as an error without any network call.
            if (holder.trackedUrl.startsWith("http")) {
                // enqueue returns at once, so onHandleIntent finishes before either callback runs;
                // the holder is final so the callbacks can still reach its PendingIntent.
                Callback<ResponseBody> cb = new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Any response outside the 2xx range counts as an error even though the
                        // server answered.
                        if (!response.isSuccessful()) {
                            sendPendingIntent(TrackingService.this, holder.pendingBroadcast, TRACKING_RESULT_ERROR);
                        } else {
                            sendPendingIntent(TrackingService.this, holder.pendingBroadcast, TRACKING_RESULT_OK);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        sendPendingIntent(TrackingService.this, holder.pendingBroadcast, TRACKING_RESULT_ERROR);
                    }
                };
                // A client is requested for each intent with that intent's cookie flag and user
                // agent, so different intents can use different settings.
                RetrofitXmlClient.getClient(getApplicationContext(), holder.sendCookies, holder.userAgent)
                        .create(TrackingApi.class)
                        .trackRequest(holder.trackedUrl).enqueue(cb);

            } else {
                // This branch does the same as sendPendingIntent with the error code: nothing is
                // sent when no PendingIntent was given, and a cancelled one is only logged.
                if (holder.pendingBroadcast != null) {
                    try {
                        holder.pendingBroadcast.send(TRACKING_RESULT_ERROR);
                    } catch (CanceledException e) {
                        Log.e(logTag, "Pending broadcast can't be sent because it was canceled.", e);
                    }
                }
            }
        }
    }

    /**
     * Reports resultCode through the PendingIntent when one exists. A cancelled PendingIntent is
     * logged and does not throw, so a caller that has stopped listening cannot break the callback.
     */
    static void sendPendingIntent(TrackingService trackingService, PendingIntent pendingBroadcast, int resultCode) {
        if (pendingBroadcast != null) {
            try {
                pendingBroadcast.send(resultCode);
            } catch (CanceledException e) {
                Log.e(logTag, "Pending broadcast can't be sent because it was canceled.", e);
            }
        }
    }
}
