/*
 * Drives a fixed sequence of ads through loading and tracking. Ads are registered before start();
 * start() registers a broadcast receiver and requests the first ad, and loadNextAd() moves through
 * the list. Each request may first fetch an lpdid value, then fetches a VAST document through
 * Retrofit and follows wrapper redirects until the converter has a final result, which is stored
 * on the current ad. Trackings of the current ad are sent by starting TrackingService once per
 * tracking URL, and impression results come back as broadcasts that the receiver counts. The
 * readyToLoad and loadPending flags are shared by the network callbacks, the receiver and
 * loadNextAd(), and hold the next load back until the current ad is tracked or finished.
 */
package ru.welsavia.admodule;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.PinkiePie;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.welsavia.admodule.api.AdApi;
import ru.welsavia.admodule.api.AdFoxUtils;
import ru.welsavia.admodule.api.RetrofitXmlClient;
import ru.welsavia.admodule.parse.AdFoxVastToVideoAdInfoConvertStrategy;
import ru.welsavia.admodule.parse.Lpdid;
import ru.welsavia.admodule.parse.Vast;
import ru.welsavia.admodule.parse.VastAdConverter;
import ru.welsavia.admodule.parse.WrappableAdInfo;
import ru.welsavia.admodule.tracking.AdFoxTrackingType;
import ru.welsavia.admodule.tracking.Tracking;
import ru.welsavia.admodule.tracking.TrackingService;

/**
 * This class performs all logic of ad provided by AdFox server. After all
 * ads are added by addNewEmptyAd() the start() method should be called by user
 * to load the ads one after another and send their trackings.
 */
public class AdManager {

    /**
     * Receives onAdLoaded and onAdError; it stays null until start() sets it, and every use checks
     * for null first.
     */
    private AdManagerListener adListener;
    private AdRequestListener requestListener;
    /**
     * Holds the application context taken in the constructor, so receiver registration and service
     * starts do not depend on the caller's component staying alive.
     */
    Context context;

    /**
     * Source of ad ids: incrementAndGet in addNewEmptyAd gives the first ad 1, the second 2, and
     * so on.
     */
    private AtomicInteger adIdCounter;

    // what ads are
    private List<Ad> ads = new ArrayList<>();

    /**
     * Counts wrapper follow-ups for the current ad; requestAd resets it to 0 before each VAST
     * request and handleVastResponse compares it with 5.
     */
    private int wrapperRedirects = 0;

    // which ad is processing now
    private Ad currentAd;
    /**
     * When null or empty, requestAd skips the lpdid fetch and requests the ad URL unchanged.
     */
    private final String sourceId;
    String lpdid;
    /**
     * Created in start(), so it is null before then; each enqueued call is added here and removed
     * first thing in its callback, leaving only in-flight calls for stop() to cancel.
     */
    List<Call> pendingCalls;
    /**
     * Set once by start(); afterwards addNewEmptyAd and a second start() throw
     * IllegalStateException.
     */
    private boolean started = false;
    /**
     * Once true, new requests, error reports, loads and trackings are all ignored.
     */
    private boolean stopped = false;
    private final boolean sendCookies;
    /**
     * Counts impression results and reopens loading; registered in start() and unregistered in
     * stop().
     */
    private BroadcastReceiver feedbackReceiver = new TrackingServiceFeedbackReceiver();
    /**
     * False while the impressions of the loaded ad are still being tracked or a non-closing click
     * happened; loadNextAd only advances while it is true.
     */
    private boolean readyToLoad = true;
    /**
     * Set by loadNextAd when it is called while loading is blocked, so the receiver can tell that
     * a load was asked for.
     */
    private boolean loadPending = false;
    /**
     * Number of IMPRESSION trackings of the current ad, set in handleVastResponse; the receiver
     * waits for that many results.
     */
    private int impressionCount;

    /**
     * Creates an AdManager from the specified context.
     *
     * @param context     used in different cases during working with ads
     * @param sendCookies whether cookies are sent with the requests and trackings
     */
    public AdManager(Context context, boolean sendCookies, String sourceId, String url) {
        adIdCounter = new AtomicInteger();
        // Keeping the application context avoids holding on to an activity after it ends.
        this.context = context.getApplicationContext();
        this.sendCookies = sendCookies;
        this.sourceId = sourceId;
        // The Retrofit client is built with the same cookie flag and base URL, and this one AdApi
        // serves both VAST and lpdid requests.
        adApi = RetrofitXmlClient.getClient(this.context, sendCookies, url).create(AdApi.class);
    }

    /**
     * A non-static inner class, so it can update the manager's readyToLoad, loadPending and
     * impressionCount directly.
     */
    private class TrackingServiceFeedbackReceiver extends BroadcastReceiver {
        private int resultCount = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts with this action, as sent through the pending intent built in
            // sendTrackings, are handled.
            if ("ru.welsavia.admodule.broadcast.IMPRESSION_TRACKED".equals(intent.getAction())) {
                switch (getResultCode()) {
                    // 662: wait until every impression of the ad is tracked
                    case 662:
                        resultCount++;
                        // Example: with impressionCount 3, the first two results only count up;
                        // the third resets the count to 0 and unblocks loading.
                        if (resultCount == impressionCount) {
                            resultCount = 0;
                            readyToLoad = true;
                            if (loadPending) {
                                PinkiePie.DianePie();
                            }
                        }
                        break;
                    // Any other result code unblocks loading at once, without waiting for the
                    // remaining impressions.
                    default:
                        readyToLoad = true;
                        if (loadPending) {
                            PinkiePie.DianePie();
                        }
                        break;
                }
            }
        }
    }

    private AdApi adApi;

    /**
     * Static so the anonymous Retrofit callbacks can share it; after stop() errors are dropped,
     * otherwise loading is unblocked and the listener gets the current ad with the cause.
     */
    static void reportError(AdManager manager, Throwable t) {
        if (manager.stopped) return;
        manager.readyToLoad = true;
        if (manager.adListener != null) manager.adListener.onAdError(manager.currentAd, t);
    }

    static void handleVastResponse(AdManager manager, Vast vast, VastAdConverter<?> converter) {
        // convertAndAppend merges this document into the converter's accumulated result and
        // returns true once no further wrapper has to be followed.
        boolean shouldNotContinue = converter.convertAndAppend(vast);
        if (shouldNotContinue) {
            WrappableAdInfo adInfo = converter.returnResult();

            manager.currentAd.setInfo(adInfo);
            VideoAdInfo videoInfo = manager.currentAd.hasAdInfo() && manager.currentAd.getInfo() instanceof VideoAdInfo
                    ? (VideoAdInfo) manager.currentAd.getInfo() : null;
            // Example: an ad with 2 impression trackings gives impressionCount 2 and readyToLoad
            // false until the receiver has counted 2 results; a non-video ad, or one without
            // impressions, gives 0 and leaves loading open.
            int impressionCount = videoInfo != null ? videoInfo.getTrackingsByType(AdFoxTrackingType.IMPRESSION.toString()).size() : 0;
            manager.impressionCount = impressionCount;
            manager.readyToLoad = impressionCount == 0;

            // notify end of ad loading
            manager.currentAd.onLoaded();
            if (manager.adListener != null)
                manager.adListener.onAdLoaded(manager.currentAd);
        } else {
            // Example: the counter starts at 0 for each ad, so the first five wrappers are
            // followed and a sixth ends the ad with an error.
            manager.wrapperRedirects++;
            if (manager.wrapperRedirects <= 5) {
                // we should follow the wrapper
                manager.requestVast(converter.getLastWrappedUrl(), converter);
            } else {
                Throwable t = new Throwable("Max wrapper redirects count exceeded.");
                manager.readyToLoad = true;
                if (manager.adListener != null) manager.adListener.onAdError(manager.currentAd, t);
            }
        }
    }

    /**
     * Used when the server answers successfully but without a usable VAST; the ad is still
     * reported as loaded, holding a NoBanner, and loading stays open.
     */
    static void handleNoBanner(AdManager manager) {
        NoBanner adInfo = new NoBanner();
        manager.currentAd.setInfo(adInfo);
        manager.readyToLoad = true;
        if (manager.adListener != null) manager.adListener.onAdLoaded(manager.currentAd);
    }

    /**
     * Enqueues asynchronously; the call is kept in pendingCalls so stop() can cancel it, and both
     * callbacks remove it before anything else.
     */
    private void requestVast(String adUrl, final VastAdConverter<?> adInfoConverter) {
        Call<Vast> call = adApi.getVast(adUrl);
        pendingCalls.add(call);
        call.enqueue(new Callback<Vast>() {
            @Override
            public void onFailure(Call<Vast> call, Throwable t) {
                pendingCalls.remove(call);
                reportError(AdManager.this, t);
            }

            @Override
            public void onResponse(Call<Vast> call, Response<Vast> response) {
                pendingCalls.remove(call);
                Vast vast = response.body();
                Log.d("VAST: ", response.body() == null ? "body is null" : response.body().toString());
                // A successful response whose body has a version is a real VAST; a successful one
                // with no body or no version counts as no banner; anything else is an error.
                boolean successful = response.isSuccessful() && vast != null && vast.getVersion() != null;
                boolean noBanner = response.isSuccessful() && (vast == null || vast.getVersion() == null);
                if (successful) {
                    handleVastResponse(AdManager.this, vast, adInfoConverter);
                } else {
                    if (noBanner) {
                        handleNoBanner(AdManager.this);
                    } else {
                        // The error body text, when readable, becomes the Throwable message; if
                        // reading fails the message stays empty.
                        String errorStr = "";
                        if (response.errorBody() != null) {
                            try {
                                errorStr = response.errorBody().string();
                            } catch (IOException e) {
                                // do nothing
                            }
                        }
                        Throwable t = new Throwable(errorStr);
                        reportError(AdManager.this, t);
                    }
                }
            }
        });
    }

    /**
     * Requests the current ad. The stored lpdid is added to the ad url; if there is none
     * and a source id is set, the lpdid is requested first.
     */
    final void requestAd() {
        // After stop() no new request is started.
        if (stopped) return;
        // Reads an lpdid saved by an earlier fetch, so the network fetch is needed only while
        // storage has none.
        lpdid = AdFoxUtils.getLpdidFromStorage(context);
        if (lpdid != null) {
            String adUrlWithLpdid = AdFoxUtils.addLpdidToUrl(currentAd.getUrl(), lpdid);
            final VastAdConverter<?> converter = new VastAdConverter<>(new AdFoxVastToVideoAdInfoConvertStrategy());
            // Reset for each ad so the redirect limit applies to each ad separately.
            wrapperRedirects = 0;
            Log.d("AdManager", "AdManager adurl: " + adUrlWithLpdid);
            if (requestListener != null) requestListener.onVastRequested();
            requestVast(adUrlWithLpdid, converter);
        } else {
            if (sourceId != null && !sourceId.isEmpty()) {
                Call<Lpdid> call = adApi.getLpdid(AdFoxUtils.buildLpdidRequestUrl(sourceId));
                pendingCalls.add(call);
                call.enqueue(new Callback<Lpdid>() {
                    @Override
                    public void onFailure(Call<Lpdid> call, Throwable t) {
                        pendingCalls.remove(call);
                        reportError(AdManager.this, t);
                    }

                    @Override
                    public void onResponse(Call<Lpdid> call, Response<Lpdid> response) {
                        pendingCalls.remove(call);
                        if (response.isSuccessful() && response.body() != null && response.body().getValue() != null) {
                            // The value is stored and requestAd is entered again, which now finds
                            // it in storage and sends the VAST request with it.
                            lpdid = response.body().getValue();
                            AdFoxUtils.putLpdidToStorage(context, lpdid);
                            requestAd();
                        } else {
                            String errorStr = "";
                            if (response.errorBody() != null) {
                                try {
                                    errorStr = response.errorBody().string();
                                } catch (IOException e) {
                                    // do nothing
                                }
                            }
                            Throwable t = new Throwable(errorStr);
                            reportError(AdManager.this, t);
                        }
                    }
                });
            } else {
                // With no lpdid and no source id, the ad URL is requested as it is.
                final VastAdConverter<?> converter = new VastAdConverter<>(new AdFoxVastToVideoAdInfoConvertStrategy());
                wrapperRedirects = 0;
                if (requestListener != null) requestListener.onVastRequested();
                requestVast(currentAd.getUrl(), converter);
            }
        }
    }

    /**
     * Use this method to add all possible ads in the configuration.
     * This method should be called before the start() method. After start()
     * call sequence of ads supposed to be fixed.
     *
     * @param type type of ad
     * @param url  url of the ad
     * @return ad
     */
    public Ad addNewEmptyAd(int type, @NonNull String url) {
        if (started) {
            throw new IllegalStateException("This method can be called only before the start() method call.");
        }
        // Ids come from the shared counter, so each ad of this manager gets a distinct one.
        Ad newAd = Ad.create(type, url, this, adIdCounter.incrementAndGet());
        ads.add(newAd);
        return newAd;
    }

    public boolean isWasStarted() {
        return started;
    }

    /**
     * Starts performing ads order processing by loading the first ad.
     * This method can be called only once.
     */
    public void start(AdManagerListener listener, AdRequestListener requestListener) {
        if (started)
            throw new IllegalStateException("Can't call this method twice!");
        started = true;
        // Must exist before requestAd enqueues the first call.
        pendingCalls = new ArrayList<>();
        if (!ads.isEmpty()) {
            currentAd = ads.get(0); // load first
        } else {
            throw new IllegalStateException("Ads sequence is empty. Call addNewEmptyAd() before this method.");
        }

        adListener = listener;
        this.requestListener = requestListener;

        // add receiver for tracking service
        IntentFilter filter = new IntentFilter("ru.welsavia.admodule.broadcast.IMPRESSION_TRACKED");
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app, such as the
        // pending intent from sendTrackings.
        ContextCompat.registerReceiver(context, feedbackReceiver,
                filter, null, null, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Only the first ad is requested here; later ads wait for loadNextAd.
        requestAd();
    }

    /**
     * Disable any ad stuff now and forever.
     */
    public void stop() {
        if (stopped) return;
        stopped = true;

        if (started) {
            // A cancelled Retrofit call reports to onFailure, and reportError then returns at once
            // because stopped is already true.
            for (Call task : pendingCalls) {
                task.cancel();
            }

            currentAd.adClosed();
            // unregister receivers
            context.unregisterReceiver(feedbackReceiver);
        }
    }

    /**
     * When loading is blocked the request is remembered in loadPending; otherwise the next ad in
     * list order becomes current and is requested.
     */
    public void loadNextAd() {
        if (stopped) return;
        if (readyToLoad) {
            loadPending = false;
            int index = ads.indexOf(currentAd);
            // Example: with three ads and the current one at index 2, index + 1 is 3, which is not
            // below 3, so it returns and the current ad stays.
            if (index + 1 < ads.size())
                currentAd = ads.get(index + 1);
            else
                return;
            requestAd();
        } else {
            loadPending = true;
        }
    }

    /**
     * Unblocks loading and sends the ERROR trackings of the failing ad.
     */
    void onAdFailed(Ad sender) {
        readyToLoad = true;
        sendTrackings(sender, AdFoxTrackingType.ERROR.toString());
        PinkiePie.DianePie();
    }

    void sendTrackings(Ad sender, String type) {
        // Events from an ad other than the current one send nothing, so late callbacks from an
        // earlier ad are ignored; non-video ads have no trackings to send.
        if (stopped || sender != currentAd)
            return;
        PendingIntent pending = null;
        VideoAdInfo info = sender.hasAdInfo() && sender.getInfo() instanceof VideoAdInfo ? (VideoAdInfo) sender.getInfo() : null;
        if (info == null)
            return;

        List<Tracking> trackings = info.getTrackingsByType(type);

        // Only IMPRESSION trackings carry a pending intent; other types pass null, so their
        // results are not counted.
        if (!trackings.isEmpty()) {
            // the pending intent reports impression results back to the feedback receiver
            if (type.equals(AdFoxTrackingType.IMPRESSION.toString())) {
                Intent intent = new Intent("ru.welsavia.admodule.broadcast.IMPRESSION_TRACKED");
                // Request code 0 with FLAG_UPDATE_CURRENT makes all impressions share one
                // PendingIntent; FLAG_IMMUTABLE is needed because newer Android versions require a
                // mutability flag.
                pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
        }

        // One service start per tracking: with 3 impressions 3 starts carry the same pending
        // intent, matching the 3 results the receiver waits for.
        for (Tracking tracking : trackings) {
            // calling service
            Intent serviceIntent = new Intent(context, TrackingService.class);
            serviceIntent.putExtra("tracking_url", tracking.getUrl());
            serviceIntent.putExtra("tracking_type", tracking.getType());
            serviceIntent.putExtra("pending_broadcast", pending);
            serviceIntent.putExtra("traking_send_cookies", sendCookies);
            // Starting it as a foreground service means TrackingService has to call
            // startForeground soon after it starts.
            ContextCompat.startForegroundService(context, serviceIntent);
        }
    }

    /**
     * Sends the click trackings; for a video ad whose close action is YES it also sends CLOSE and
     * unblocks loading, otherwise it blocks loading; a non-video ad leaves readyToLoad as it was.
     */
    void onAdClicked(boolean shouldTrackAddClick) {
        sendTrackings(currentAd, AdFoxTrackingType.CLICK_TRACKING.toString());
        if (shouldTrackAddClick)
            sendTrackings(currentAd, AdFoxTrackingType.ADD_CLICK.toString());
        VideoAdInfo info = currentAd.hasAdInfo() && currentAd.getInfo() instanceof VideoAdInfo ? (VideoAdInfo) currentAd.getInfo() : null;
        if (info != null) {
            if (info.getCloseAct().equals(AdCloseEnum.YES)) {
                sendTrackings(currentAd, AdFoxTrackingType.CLOSE.toString());
                readyToLoad = true;
            } else {
                readyToLoad = false;
            }
        }
        PinkiePie.DianePie();
    }

    /**
     * Marks the ad finished: loading is unblocked and the trackings of the given type are sent for
     * it.
     */
    void finishAdTracking(Ad sender, String type) {
        readyToLoad = true;
        sendTrackings(sender, type);
        PinkiePie.DianePie();
    }
}
