/*
 * Describes one playlist entry in serializable form. It holds a video id and title and several
 * stream addresses: plain, download, and optional MPEG-DASH with and without DRM. It also holds
 * string lists of ad addresses for four placements, a table name, a web address, a saved playback
 * position, and optionally a duration and a poster. The two constructors differ only in whether
 * duration and poster are filled. After construction, only duration, poster and the plain and DASH
 * stream addresses can be changed.
 */
package ru.welsavia.channelone.tv1player.entities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.List;

import ru.welsavia.channelone.tv1player.util.PlaybackPosition;

public class PlayListItem implements Serializable {
    private int videoId;
    private String title;
    private String videoUrl;
    private String videoDownloadUrl;
    /**
     * Both DASH addresses may be null, as the annotations and constructor parameters allow, so
     * anything reading getmVideoMpegDashUrl or getmVideoMpegDashDrmUrl must handle null.
     */
    @Nullable
    private String mpegDashUrl;
    @Nullable
    private String mpegDashDrmUrl;
    /**
     * Ad lists are kept as the caller's references and are never copied or checked here, so a null
     * list is stored as is.
     */
    private List<String> preRollUrl;
    private List<String> postRollUrl;
    private List<String> pauseRollUrl;
    private List<String> midRollUrl;
    /**
     * Stays 0 when the shorter constructor is used, until setDuration is called.
     */
    private int duration;
    private String poster;
    private String tableName;
    private PlaybackPosition playbackPosition;
    private String webUrl;


    /**
     * The NonNull marks on videoUrl and videoDownloadUrl appear only on this constructor. The
     * longer one accepts the same values unmarked, so annotation checks differ between the two.
     */
    public PlayListItem(int videoId,
                        String title,
                        @NonNull String videoUrl,
                        @Nullable String mpegDashUrl,
                        @Nullable String mpegDashDrmUrl,
                        @NonNull String videoDownloadUrl,
                        List<String> preRollUrl,
                        List<String> postRollUrl,
                        List<String> pauseRollUrl,
                        List<String> midRollUrl,
                        String tableName,
                        String webUrl,
                        PlaybackPosition playbackPosition
    ) {
        this.videoId = videoId;
        this.title = title;
        this.videoUrl = videoUrl;
        this.videoDownloadUrl = videoDownloadUrl;
        this.mpegDashUrl = mpegDashUrl;
        this.mpegDashDrmUrl = mpegDashDrmUrl;
        this.preRollUrl = preRollUrl;
        this.postRollUrl = postRollUrl;
        this.pauseRollUrl = pauseRollUrl;
        this.midRollUrl = midRollUrl;
        this.tableName = tableName;
        this.webUrl = webUrl;
        this.playbackPosition = playbackPosition;
    }

    /**
     * Makes the same assignments as the shorter constructor plus duration and poster. Neither
     * constructor delegates to the other, so a new field must be added to both.
     */
    public PlayListItem(int videoId,
                        String title,
                        String videoUrl,
                        @Nullable String mpegDashUrl,
                        @Nullable String mpegDashDrmUrl,
                        String videoDownloadUrl,
                        List<String> preRollUrl,
                        List<String> postRollUrl,
                        List<String> pauseRollUrl,
                        List<String> midRollUrl,
                        String tableName,
                        String webUrl,
                        PlaybackPosition playbackPosition,
                        int duration,
                        String poster
    ) {
        this.videoId = videoId;
        this.title = title;
        this.videoUrl = videoUrl;
        this.videoDownloadUrl = videoDownloadUrl;
        this.mpegDashUrl = mpegDashUrl;
        this.mpegDashDrmUrl = mpegDashDrmUrl;
        this.preRollUrl = preRollUrl;
        this.postRollUrl = postRollUrl;
        this.pauseRollUrl = pauseRollUrl;
        this.midRollUrl = midRollUrl;
        this.tableName = tableName;
        this.webUrl = webUrl;
        this.playbackPosition = playbackPosition;
        this.duration = duration;
        this.poster = poster;
    }

    public int getDuration() {
        return duration;
    }

    public PlaybackPosition getPlaybackPosition() {
        return playbackPosition;
    }

    public String getPoster() {
        return poster;
    }

    public String getTitle() {
        return title;
    }

    public void setDuration(final int duration) {
        this.duration = duration;
    }

    public void setPoster(final String poster) {
        this.poster = poster;
    }

    public List<String> getmMidRollUrl() {
        return midRollUrl;
    }

    public List<String> getmPauseRollUrl() {
        return pauseRollUrl;
    }

    public List<String> getmPostRollUrl() {
        return postRollUrl;
    }

    public List<String> getmPreRollUrl() {
        return preRollUrl;
    }

    public String getmTableName() {
        return tableName;
    }

    public String getmVideoDownloadUrl() {
        return videoDownloadUrl;
    }

    public int getmVideoId() {
        return videoId;
    }

    public String getmVideoMpegDashDrmUrl() {
        return mpegDashDrmUrl;
    }

    public String getmVideoMpegDashUrl() {
        return mpegDashUrl;
    }

    public String getmVideoUrl() {
        return videoUrl;
    }

    public String getmWebUrl() {
        return webUrl;
    }


    /**
     * The DASH setters accept null, matching their Nullable fields.
     */
    public void setmVideoMpegDashDrmUrl(final String mVideoMpegDashDrmUrl) {
        this.mpegDashDrmUrl = mVideoMpegDashDrmUrl;
    }

    public void setmVideoMpegDashUrl(final String mVideoMpegDashUrl) {
        this.mpegDashUrl = mVideoMpegDashUrl;
    }

    public void setmVideoUrl(final String mVideoUrl) {
        this.videoUrl = mVideoUrl;
    }

    /**
     * Prints one field per line but leaves out the download address, the pause-roll and mid-roll
     * lists, the duration and the poster, so those never appear in this output.
     */
    @Override
    public String toString() {
        return "PlaylistItem={\n"
                + "videoId=" + videoId + ",\n"
                + "title=" + title + ",\n"
                + "url=" + videoUrl + ",\n"
                + "mpegDashUrl=" + mpegDashUrl + ",\n"
                + "mpegDashDrmUrl=" + mpegDashDrmUrl + ",\n"
                + "preroll=" + preRollUrl + ",\n"
                + "postroll=" + postRollUrl + ",\n"
                + "tableName=" + tableName + ",\n"
                + "mWebUrl=" + webUrl + ",\n"
                + "playbackPosition=" + playbackPosition
                + "}";
    }
}
