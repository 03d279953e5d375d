/*
 * Base for periodic real-time trackers: the constructor starts a Handler loop that calls the
 * subclass's trackEvent every intervalMillis until dismissTracker stops it. Subclasses implement
 * trackEvent and the RtTrackerEvents getters, and can use the helpers here for timing, for the
 * player and for forwarding a URL. sendTrackingUrlToService forwards a URL to a given service
 * class only while the player is started, showing an advert or in restriction. The time of the
 * last send is kept in SharedPreferences named prefsName; getTimeFromLastStatisticSend reads it
 * and updateLastSentTime refreshes it.
 */
package ru.welsavia.channelone.tv1player.publicAPI;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import ru.welsavia.channelone.tv1player.player.VideoPlayer;
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayer;
import ru.welsavia.channelone.tv1player.util.Loggi;

public abstract class SimpleRtTracker implements RtTrackerEvents {
    private Context context;
    private ValvoroTVPlayer player;
    private int intervalMillis;
    private String prefsName;
    /**
     * Set to null by dismissTracker, which ends the tick loop for good.
     */
    private Handler handler;

    /**
     * Reposts itself after trackEvent returns, so the gap between ticks is intervalMillis plus
     * however long trackEvent took.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            trackEvent();
            handler.postDelayed(tickRunnable, intervalMillis);
        }
    };

    public SimpleRtTracker(Context context, ValvoroTVPlayer player, int intervalMillis, String prefsName) {
        this.context = context;
        this.player = player;
        this.intervalMillis = intervalMillis;
        this.prefsName = prefsName;

        // The no-argument Handler binds to the calling thread's Looper, so the tracker must be
        // built on a thread that has one. The first tick comes after one interval, not
        // immediately.
        handler = new Handler();
        handler.postDelayed(tickRunnable, intervalMillis);
    }

    abstract public void trackEvent();

    /**
     * Removing the pending tick stops the loop. Because player is then null,
     * sendTrackingUrlToService and getVideoPlayer must not be relied on after this call.
     */
    public void dismissTracker() {
        handler.removeCallbacks(tickRunnable);
        handler = null;
        player = null;
    }

    /**
     * Текущее время в UnixTimeStamp
     */
    protected long getCurrentTimeInUnixTimeStamp() {
        // Integer division truncates to whole seconds, e.g. 1234 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Секунды с момента последней отправки статистики
     */
    protected int getTimeFromLastStatisticSend() {
        final SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // The default is the current time, so the result is 0 when nothing has been saved yet.
        long timeStamp = prefs.getLong("last_sent_timestamp", System.currentTimeMillis());
        // Elapsed milliseconds are truncated to seconds, e.g. a send 90,500 ms ago gives 90.
        return (int) ((System.currentTimeMillis() - timeStamp) / 1000);
    }

    /**
     * Обновить время в которое была отправлена статистика
     */
    protected void updateLastSentTime() {
        final SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // apply writes asynchronously, but later reads through the same SharedPreferences already
        // see the new value.
        prefs.edit().putLong("last_sent_timestamp", System.currentTimeMillis()).apply();
    }

    /**
     * VideoPlayer
     */
    protected ValvoroTVPlayer getVideoPlayer() {
        return this.player;
    }


    /**
     * start service to send tracking url
     *
     * @param url started url
     */
    protected void sendTrackingUrlToService(String url, Class trackerService) {
        Loggi.d("RtTracker", "trySendTrackingUrlToService url=" + url);

        // URLs are dropped, with only a log line, in any player state other than these three.
        if (player.getState() != VideoPlayer.State.STARTED
                && player.getState() != VideoPlayer.State.ADVERT
                && player.getState() != VideoPlayer.State.RESTRICTION) {
            Loggi.d("RtTracker", "not send RT, player is " + player.getState().name());
            return;
        }

        // The service class is chosen by the caller; the URL and a tracking_type of RtTracker
        // travel as extras.
        Intent intent = new Intent(context, trackerService);
        intent.putExtra("tracking_url", url);
        intent.putExtra("tracking_type", "RtTracker");
        ContextCompat.startForegroundService(context, intent);
        Loggi.d("RtTracker", "sendTrackingUrlToService url=" + url);
    }

}
