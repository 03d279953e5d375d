/*
 * Carries one playable item: an id, a title, a poster, the media source data, and four lists of ad
 * objects for the preroll, postroll, midroll and pause placements. The constructor fills every
 * field except the poster, which stays null until setPoster is called. Every field can be replaced
 * later through its setter. The lists are kept as the references passed in, so later changes the
 * caller makes to them show through the getters.
 */
package ru.welsavia.channelone.tv1player.entities;

import java.util.List;

import ru.welsavia.channelone.tv1player.api.model.AdObject;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;

public class Item {

    private int id;
    private String title;
    private String poster;
    private SourceInfo mediaData;
    private List<AdObject> prerollUrl;
    private List<AdObject> postrollUrl;
    private List<AdObject> midrollUrl;
    private List<AdObject> pauseRollUrl;

    public Item(int id, String title, SourceInfo mediaData, List<AdObject> prerollUrl, List<AdObject> postrollUrl,
                List<AdObject> midrollUrl, List<AdObject> pauseRollUrl) {
        this.id = id;
        this.title = title;
        this.mediaData = mediaData;
        this.prerollUrl = prerollUrl;
        this.postrollUrl = postrollUrl;
        this.midrollUrl = midrollUrl;
        this.pauseRollUrl = pauseRollUrl;
    }

    public int getId() {
        return id;
    }

    public SourceInfo getMediaData() {
        return mediaData;
    }

    /**
     * Delegates to the stored source data, so it throws NullPointerException when mediaData is
     * null.
     */
    public String getMediaURL() {
        return mediaData.getVideoUrl();
    }

    public List<AdObject> getMidrollURL() {
        return midrollUrl;
    }

    public List<AdObject> getPauseRollURL() {
        return pauseRollUrl;
    }

    public String getPoster() {
        return poster;
    }

    public List<AdObject> getPostrollURL() {
        return postrollUrl;
    }

    public List<AdObject> getPrerollURL() {
        return prerollUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public void setMediaData(final SourceInfo mediaData) {
        this.mediaData = mediaData;
    }

    public void setMidrollURL(final List<AdObject> midrollUrl) {
        this.midrollUrl = midrollUrl;
    }

    public void setPauseRollURL(final List<AdObject> pauseRollUrl) {
        this.pauseRollUrl = pauseRollUrl;
    }

    public void setPoster(final String poster) {
        this.poster = poster;
    }

    public void setPostrollURL(final List<AdObject> postrollUrl) {
        this.postrollUrl = postrollUrl;
    }

    public void setPrerollURL(final List<AdObject> prerollUrl) {
        this.prerollUrl = prerollUrl;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

}
