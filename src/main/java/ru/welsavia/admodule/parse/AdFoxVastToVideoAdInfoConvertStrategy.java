/*
 * Converts one parsed VAST ad into a VideoAdInfo from its AdFox extensions, impressions, error URL
 * and first linear creative. convert resets the instance fields to defaults, then calls
 * readAdElement for the inline element and afterwards for the wrapper. Values the wrapper sets
 * therefore overwrite the inline ones, while trackings and media sources from both accumulate.
 * Times are parsed from colon-separated text into milliseconds, with EMPTY_TIME_STATE marking
 * absent or unreadable values.
 */
package ru.welsavia.admodule.parse;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.welsavia.admodule.AdCloseEnum;
import ru.welsavia.admodule.VideoAdInfo;
import ru.welsavia.admodule.tracking.AdFoxTrackingType;
import ru.welsavia.admodule.tracking.Tracking;

public class AdFoxVastToVideoAdInfoConvertStrategy implements VastAdConverter.ConvertStrategy<VideoAdInfo> {

    /**
     * Marks a time or duration that was absent or failed to parse.
     */
    public static final int EMPTY_TIME_STATE = -1;
    private String adId;
    private List<AdSource> adSources;
    private int startTime;
    private int skipTime;
    private int closeTime;
    private String clickThroughUrl;
    private int duration;
    private Set<Tracking> trackings;
    private String wrapperTagUri;

    /**
     * Sums the parts in milliseconds, each weighted by 60 to the power of its distance from the
     * last part. For example "01:02:03" gives 3000 + 2*60000 + 1*3600000 = 3723000, and "45" gives
     * 45000. Null gives EMPTY_TIME_STATE, as does any part that is not a plain integer, such as an
     * empty string or "05.5"; parts before the last three are ignored.
     */
    private int parseDurationMillis(String timeString) {
        int time = EMPTY_TIME_STATE;
        if (timeString != null) {
            try {
                time = 0;
                String[] durationArray = timeString.trim().split(":");
                //up to three colon-separated parts are read from the end: ss, mm, hh
                int length = durationArray.length - 1;

                for (int i = length; i > length - 3 && i >= 0; i--) {
                    time += Integer.parseInt(durationArray[i]) * (int) Math.pow(60, length - i) * 1000;
                }
            } catch (Exception e) {
                time = EMPTY_TIME_STATE;
            }
        }

        return time;
    }

    @Override
    public VideoAdInfo convert(Vast.Ad data) {
        // Every field is reset first because the instance keeps them between calls; without this a
        // second ad would inherit the first ad's trackings, times and sources.
        adId = null;
        adSources = new ArrayList<>();
        // These defaults stand when no matching extension appears: close action PAUSE, empty link
        // text, a clickable link and visible controls.
        closeAction = AdCloseEnum.PAUSE;
        linkText = "";
        linkClickable = true;
        startTime = skipTime = closeTime = EMPTY_TIME_STATE;
        clickThroughUrl = null;
        duration = EMPTY_TIME_STATE;
        trackings = new HashSet<>();
        wrapperTagUri = null;
        controlsVisible = true;

        if (data != null) {

            adId = data.id;

            if (data.inLine != null) {
                readAdElement(data.inLine);
            }

            if (data.wrapper != null) {
                readAdElement(data.wrapper);
                // Only the wrapper supplies the tag URI, which stays null for a purely inline ad.
                wrapperTagUri = data.wrapper.VASTAdTagUri;
            }
        }

        // A null ad still yields a VideoAdInfo, built entirely from the defaults set above.
        return new VideoAdInfo(adId, adSources, startTime, skipTime, clickThroughUrl, duration, trackings, wrapperTagUri, closeTime, controlsVisible, linkText, linkClickable, closeAction);
    }

    /**
     * These four fields are declared after convert but are reset and filled the same way as those
     * above.
     */
    private AdCloseEnum closeAction;
    private String linkText;
    private boolean linkClickable;
    private boolean controlsVisible;

    /**
     * Copies entries whose event AdFoxTrackingType.isAllowed accepts and whose URL is non-empty
     * into the shared trackings set; null entries are skipped.
     */
    private void addCustomTrackings(AdFoxCustomTrackingExtension trackingExtension) {
        for (Vast.Ad.Tracking tracking : trackingExtension.customTrackings) {
            if (tracking != null) {
                if (AdFoxTrackingType.isAllowed(tracking.event) && !TextUtils.isEmpty(tracking.url)) {
                    Tracking t = new Tracking(tracking.event, tracking.url);
                    trackings.add(t);
                }
            }
        }
    }

    /**
     * Merges one inline or wrapper element into the instance fields; convert must reset them
     * first, since trackings and adSources are appended to rather than replaced.
     */
    private void readAdElement(Vast.Ad.BaseAdElement adElement) {
        List<Vast.Ad.Impression> impressions = adElement.impressions;

        if (impressions != null) {
            for (Vast.Ad.Impression impression : impressions) {
                if (impression != null) {
                    if (!TextUtils.isEmpty(impression.url)) {
                        Tracking t = new Tracking(AdFoxTrackingType.IMPRESSION.toString(), impression.url);
                        trackings.add(t);
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(adElement.error)) {
            Tracking t = new Tracking(AdFoxTrackingType.ERROR.toString(), adElement.error);
            trackings.add(t);
        }

        if (adElement.extensions != null) {
            // Each extension is matched by its class; when the same kind appears more than once,
            // the last one wins for the single-value settings.
            for (Vast.Ad.Extension extension : adElement.extensions) {
                if (extension instanceof AdFoxCloseActExtension) {
                    AdFoxCloseActExtension actExtension = (AdFoxCloseActExtension) extension;
                    closeAction = actExtension.closeAct;
                }

                if (extension instanceof AdFoxLinkTextExtension) {
                    AdFoxLinkTextExtension linkTextExtension = (AdFoxLinkTextExtension) extension;
                    linkText = linkTextExtension.linkText;
                }

                if (extension instanceof AdFoxLinkClickableExtension) {
                    AdFoxLinkClickableExtension clickableExtension = (AdFoxLinkClickableExtension) extension;
                    String isClickable = clickableExtension.isClickable;
                    // Only the exact text "1" makes the link clickable; "0", "true" or null turn
                    // it off, while an absent extension keeps the default true.
                    linkClickable = isClickable != null && isClickable.equals("1");
                }

                // An unreadable start, skip or close time replaces any earlier value with
                // EMPTY_TIME_STATE.
                if (extension instanceof AdFoxStartTimeExtension) {
                    startTime = parseDurationMillis(((AdFoxStartTimeExtension) extension).startTime);
                }

                if (extension instanceof AdFoxSkipTimeExtension) {
                    skipTime = parseDurationMillis(((AdFoxSkipTimeExtension) extension).skipTime);
                }

                if (extension instanceof AdFoxCloseTimeExtension) {
                    closeTime = parseDurationMillis(((AdFoxCloseTimeExtension) extension).closeTime);
                }

                if (extension instanceof AdFoxControlsVisibilityExtension) {
                    // Controls are shown only for a value of 1; the extension's own fallback also
                    // gives 1 for unparsable text.
                    controlsVisible = ((AdFoxControlsVisibilityExtension) extension).controlsVisibility == 1;
                }

                if (extension instanceof AdFoxCustomTrackingExtension) {
                    addCustomTrackings((AdFoxCustomTrackingExtension) extension);
                }

                if (extension instanceof AdFoxSkipAdEventExtension) {
                    // The skipAd and addClick URLs are wrapped as one-element custom tracking
                    // lists under their extension type names. They then pass the same isAllowed
                    // and empty-URL filter, so they are kept only if that event name is allowed.
                    Vast.Ad.Tracking tracking = new Vast.Ad.Tracking(AdFoxExtensionConverter.EXTENSION_TYPE_SKIP_ADD_TRACKING, ((AdFoxSkipAdEventExtension) extension).skipAd);
                    List<Vast.Ad.Tracking> trackingList = new ArrayList<>(1);
                    trackingList.add(tracking);
                    addCustomTrackings(new AdFoxCustomTrackingExtension(trackingList));
                }

                if (extension instanceof AdFoxAdClickEventExtension) {
                    Vast.Ad.Tracking tracking = new Vast.Ad.Tracking(AdFoxExtensionConverter.EXTENSION_TYPE_CLICK_ADD_TRACKING, ((AdFoxAdClickEventExtension) extension).addClick);
                    List<Vast.Ad.Tracking> trackingList = new ArrayList<>(1);
                    trackingList.add(tracking);
                    addCustomTrackings(new AdFoxCustomTrackingExtension(trackingList));
                }
            }
        }


        if (adElement.creatives != null && !adElement.creatives.isEmpty()) {
            // Only the first creative is read, and only if it is linear; later creatives are
            // ignored.
            Vast.Ad.Creative creative = adElement.creatives.get(0);

            if (creative != null && creative.linear != null) {
                Vast.Ad.Creative.Linear linear = creative.linear;

                // The duration is overwritten even when parsing fails, leaving EMPTY_TIME_STATE.
                duration = parseDurationMillis(linear.duration);

                if (linear.trackingEvents != null) {
                    for (Vast.Ad.Tracking tracking : linear.trackingEvents) {
                        //allow only events accepted by AdFoxTrackingType
                        if (tracking != null) {
                            if (AdFoxTrackingType.isAllowed(tracking.event)) {
                                if (!TextUtils.isEmpty(tracking.url)) {
                                    Tracking t = new Tracking(tracking.event, tracking.url);
                                    trackings.add(t);
                                }
                            }
                        }
                    }
                }

                if (linear.videoClicks != null) {
                    Vast.Ad.Creative.Linear.VideoClicks clicks = linear.videoClicks;
                    // An empty clickThrough leaves any earlier URL in place, for example one taken
                    // from the inline element before the wrapper.
                    if (!TextUtils.isEmpty(clicks.clickThrough)) {
                        clickThroughUrl = clicks.clickThrough;
                    }

                    if (clicks.clickTrackings != null && !clicks.clickTrackings.isEmpty()) {
                        for (Vast.Ad.Creative.Linear.ClickTracking clickTracking : clicks.clickTrackings) {
                            if (clickTracking != null && !TextUtils.isEmpty(clickTracking.url)) {
                                Tracking t = new Tracking(AdFoxTrackingType.CLICK_TRACKING.toString(), clickTracking.url);
                                trackings.add(t);
                            }
                        }
                    }
                }

                if (linear.mediaFiles != null) {
                    for (Vast.Ad.Creative.Linear.MediaFile mediaFile : linear.mediaFiles) {
                        String url = mediaFile.url.trim();
                        // Because the URL is trimmed first, a whitespace-only URL counts as empty.
                        // Only files whose type is exactly "video/mp4", compared case-sensitively,
                        // with a non-empty URL become sources, each keeping its bitrate; others
                        // are logged and skipped.
                        if (mediaFile.type.equals("video/mp4") && !TextUtils.isEmpty(url)) {
                            adSources.add(new AdSource(url, mediaFile.bitrate));
                        } else {
                            Log.w("ConvertStrategy", "Media url is not of the video/mp4 type ( "
                                    + mediaFile.type + "). Looking for another one");
                        }
                    }
                }

                Log.w("ConvertStrategy", "No media file for playback.");
            }
        }
    }
}
