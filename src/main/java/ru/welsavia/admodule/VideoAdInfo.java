/*
 * Holds the parsed data of one video ad: media sources, timing values, click and close settings
 * and a set of trackings. When an ad arrives through VAST wrappers, append() fills a wrapper
 * instance with each wrapped document's values: fields the wrapper already set are kept, unset
 * ones come from the wrapped info, trackings are joined, and the wrapped URL moves on to the next
 * hop. isWrapper() and getWrappedUrl() tell whether another document must still be fetched.
 * getTrackingsByType() filters the trackings by type string for impression, click, close and error
 * events.
 */
package ru.welsavia.admodule;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ru.welsavia.admodule.parse.AdSource;
import ru.welsavia.admodule.parse.WrappableAdInfo;
import ru.welsavia.admodule.tracking.Tracking;

/**
 * Stores information about video.
 */
public class VideoAdInfo extends WrappableAdInfo {

    /**
     * May be null or empty in a wrapper; append then takes the wrapped info's sources.
     */
    private List<AdSource> addSources;

    private String linkText;
    /**
     * Null until an info supplies it; append keeps the first non-null value.
     */
    private AdCloseEnum closeAct;
    private String id;
    private boolean clickable;


    /**
     * These times use -1 for not set, which append fills from the wrapped info.
     */
    private int startTime;
    private int skipTime;
    private int closeTime;
    private int videoDuration;

    private String clickThroughUrl;
    /**
     * Non-null means this info is a wrapper still pointing at another VAST document.
     */
    private String wrappedUrl;

    private boolean adControlsAllowed;
    /**
     * A Set, so the addAll in append skips trackings equal to ones already present.
     */
    private Set<Tracking> trackings;

    public VideoAdInfo(String id,
                       List<AdSource> sources,
                       int startTime,
                       int skipTime,
                       String clickThroughUrl,
                       int videoDuration,
                       Set<Tracking> trackings,
                       String wrappedUrl,
                       int closeTime,
                       boolean adControlsAllowed,
                       String linkTextCustom,
                       boolean clickable,
                       AdCloseEnum adCloseEnum) {
        this.id = id;
        this.closeAct = adCloseEnum;
        this.addSources = sources;
        this.clickable = clickable;
        this.skipTime = skipTime;
        this.startTime = startTime;
        this.linkText = linkTextCustom;
        this.clickThroughUrl = clickThroughUrl;
        this.videoDuration = videoDuration;
        this.trackings = trackings;
        this.wrappedUrl = wrappedUrl;
        this.closeTime = closeTime;
        this.adControlsAllowed = adControlsAllowed;
    }


    @Override
    public int getType() {
        return 991;
    }

    public List<AdSource> getAddSources() {
        return addSources;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getSkipTime() {
        return skipTime;
    }

    public int getCloseTime() {
        return closeTime;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public boolean isAdControlsAllowed() {
        return adControlsAllowed;
    }

    public String getId() {
        return id;
    }

    public String getLinkText() {
        return linkText;
    }

    public AdCloseEnum getCloseAct() {
        return closeAct;
    }

    public boolean isClickable() {
        return clickable;
    }

    /**
     * Builds a new list on each call and returns an empty one when nothing matches, never null;
     * the order follows the set's iteration order.
     */
    @NonNull
    public List<Tracking> getTrackingsByType(String type) {
        List<Tracking> filteredResult = new ArrayList<>();
        for (Tracking tracking : trackings) {
            if (tracking.getType().equals(type))
                filteredResult.add(tracking);
        }
        return filteredResult;
    }

    @Override
    protected String getWrappedUrl() {
        return wrappedUrl;
    }

    @Override
    protected boolean isWrapper() {
        return wrappedUrl != null;
    }

    @Override
    protected void append(Ad.AdInfo info) throws IllegalArgumentException {
        // Only video infos can be merged; anything else raises IllegalArgumentException.
        if (!(info instanceof VideoAdInfo))
            throw new IllegalArgumentException("Can't deal with types other than VideoAdInfo!");
        VideoAdInfo videoInfo = (VideoAdInfo) info;

        // For id, link text, close action, click-through URL and sources, the first set value
        // wins, so an outer wrapper's value overrides an inner document's.
        if (id == null || id.isEmpty())
            id = videoInfo.getId();
        // These two flags are overwritten on every append, so the last appended document decides
        // them.
        adControlsAllowed = videoInfo.isAdControlsAllowed();
        if (linkText == null)
            linkText = videoInfo.getLinkText();
        clickable = videoInfo.isClickable();
        if (closeAct == null)
            closeAct = videoInfo.getCloseAct();
        // -1 marks a time not set by a wrapper
        if (startTime == -1)
            startTime = videoInfo.getStartTime();
        if (skipTime == -1)
            skipTime = videoInfo.getSkipTime();
        if (closeTime == -1)
            closeTime = videoInfo.getCloseTime();
        // Example: a wrapper with startTime -1 and skipTime 5, merged with a document having
        // startTime 0 and skipTime 10, ends with startTime 0 and skipTime 5.
        if (videoDuration == -1)
            videoDuration = videoInfo.getVideoDuration();
        if (clickThroughUrl == null || clickThroughUrl.isEmpty())
            clickThroughUrl = videoInfo.getClickThroughUrl();
        if (addSources == null || addSources.isEmpty())
            addSources = videoInfo.getAddSources();
        // Trackings from every level add up, so a wrapper's impressions are sent together with
        // those of the documents it wraps.
        trackings.addAll(videoInfo.trackings);
        // While this is a wrapper its URL is replaced by the appended info's; when that is null
        // the chain ends and isWrapper becomes false.
        if (isWrapper())
            wrappedUrl = videoInfo.getWrappedUrl();
    }

    @Override
    public String toString() {
        return "VideoAdInfo {\n" +
                "mVideoUrl='" + addSources.toString() + '\'' +
                ", \nmStartTime=" + startTime +
                ", \nmSkipTime=" + skipTime +
                ", \nmCloseTime=" + closeTime +
                ", \nmLinkText=" + linkText +
                ", \nmClickThroughUrl='" + clickThroughUrl + '\'' +
                ", \nmVideoDuration=" + videoDuration +
                ", \nmTrackings=" + trackings +
                ", \nmWrappedUrl='" + wrappedUrl +
                ", \nmAdControlsAllowed'" + adControlsAllowed +
                ", \nisClickable'" + isClickable() +
                "\n}";
    }
}
