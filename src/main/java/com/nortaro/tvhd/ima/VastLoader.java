/*
 * Requests a VAST ad through the IMA SDK and reports the outcome to a VastInterface listener.
 * loadAd builds a fresh factory, settings, a display container bound to vastView and an ads
 * loader, then requestAds sends the request and arms a local timeout. timeout_is_allow is the
 * shared guard: the error and timeout paths report only while it is set, and success, error and
 * timeout each clear it, so after one of them a later error or timeout stays silent.
 */
package com.nortaro.tvhd.ima;

import android.content.Context;
import android.os.Handler;

import com.nortaro.tvhd.ima.vast.VastView;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

public class VastLoader implements AdsLoader.AdsLoadedListener, AdErrorEvent.AdErrorListener {

    public VastView vastView;
    public AdsLoader mAdsLoader;
    public Context context;
    public ImaSdkFactory mSdkFactory;
    public VastInterface vastInterface;
    public Runnable timeoutRunnable;
    public Handler timeoutHandler;
    /**
     * Milliseconds; used both as the SDK's VAST load timeout and as the delay of the local timeout
     * runnable.
     */
    public int timeout_range= 10000;
    public boolean timeout_is_allow;
    /**
     * Replaced on each loadAd call and passed back with every callback so the listener can tell
     * which block an outcome belongs to.
     */
    public String vast_block_id= "";

    public VastLoader(Context context) {
        this.context= context;
        vastView= new VastView(context);
        initializationHandler();
    }

    public final void initializationHandler() {
        timeoutHandler = new Handler();
        timeoutRunnable = () -> {
            // Reports only while no other outcome has cleared the flag, and only if
            // setVastInterface was called.
            if (timeout_is_allow && vastInterface != null) {
                vastInterface.vastLoadedError(vast_block_id);
                timeout_is_allow= false;
            }
        };
    }

    public void loadAd(String ad_url, String vast_block_id){
        // Set before the request so the callbacks and the timeout report this block ID.
        this.vast_block_id = vast_block_id;
        timeout_is_allow= true;
        //Создание экземпляра SDK
        mSdkFactory = ImaSdkFactory.getInstance();

        // Настройки IMA SDK
        ImaSdkSettings imaSdkSettings = mSdkFactory.createImaSdkSettings();
        imaSdkSettings.setLanguage("ru");

        //Настройка DisplayContainer
        AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setAdContainer(vastView.getView());

        //Использовать метод с параметрами (context, image_sdk_settings, ad_display_container)
        mAdsLoader = mSdkFactory.createAdsLoader(context, imaSdkSettings, adDisplayContainer);
        mAdsLoader.addAdsLoadedListener(this);
        mAdsLoader.addAdErrorListener(this);
        requestAds(ad_url);
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        if(timeout_is_allow){
            timeout_is_allow= false;
            if(vastInterface != null){
                vastInterface.vastLoadedError(vast_block_id);
            }
        }
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        // Clearing the guard keeps a still-pending timeout or a later error from reporting
        // afterwards.
        timeout_is_allow= false;
        AdsManager adsManager= adsManagerLoadedEvent.getAdsManager();
        if(adsManager != null){
            if(vastInterface != null){
                vastInterface.vastLoadedSuccess(vastView, adsManager , vast_block_id);
            }
        }else {
            // A null manager is recorded only as a load-error statistic; the listener gets no
            // callback.
            AdvertasingStatisticsReporter.sendLoadError(vast_block_id, "Ads manager is NULL");
        }
    }

    public final void requestAds(String ad_url) {
        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(ad_url);
        request.setVastLoadTimeout(timeout_range);
        // Supplies a constant content progress, so the SDK sees content that never advances.
        request.setContentProgressProvider(() -> new VideoProgressUpdate(0L, 120L) );
        mAdsLoader.requestAds(request);
        // The timer starts after the request, replacing any earlier pending timer. After an
        // outcome it still fires, but the cleared flag makes it a no-op.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        timeoutHandler.postDelayed(timeoutRunnable, timeout_range);
    }

    public void setVastInterface(VastInterface vastInterface) {
        this.vastInterface= vastInterface;
    }
}
