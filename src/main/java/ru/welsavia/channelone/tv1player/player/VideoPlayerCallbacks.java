/*
 * Registration points for VideoPlayer listener types, one setter each: available qualities, video
 * resolution changes, subtitle availability, metadata changes, and skip-previous and skip-next
 * requests.
 */
package ru.welsavia.channelone.tv1player.player;

public interface VideoPlayerCallbacks {

    void setOnFetchAvailableQualitiesListener(VideoPlayer.OnFetchAvailableQualitiesListener onQualityAvailable);

    void onVideoResolutionChangedListener(VideoPlayer.OnVideoResolutionChangedListener onVideoSizeChanged);

    void setOnSubtitlesAvailableListener(VideoPlayer.OnSubtitlesAvailableListener onSubtitlesAvailable);

    void setOnMetadataChangeListener(VideoPlayer.OnMetadataChangeListener onMetadataChanged);

    void setOnSkipPreviousListener(VideoPlayer.OnSkipPreviousListener onSkipPrevious);

    void setOnSkipNextListener(VideoPlayer.OnSkipNextListener onSkipNext);
}
