/*
 * Defines the playback analytics events a player reports, from startSession through play,
 * progress, adverts and errors to endSession. ChanneloneTracker implements it as a state machine
 * that accepts each event only in certain states.
 */
package ru.welsavia.channelone.tv1player.publicAPI;

public interface AnalyticsTrackerCallbacks {

    /**
     * Values meant for the videoType argument of startSession; ChanneloneTracker copies that
     * number into the session id.
     */
    int VIDEO_TYPE_NEWS = 1;
    int VIDEO_TYPE_OTHER = 2;

    void startSession(int videoId, int videoType);

    void play();

    void playing(int timeSec);

    void advert(AdPosition adPosition);

    void advertBlock(AdPosition adPosition, int adCount);

    void advertClick(AdPosition adPosition);

    void advertError(AdPosition adPosition, AdErrorTypes adserror_type, Throwable error);

    void error(Exception exception);

    void middle();

    void end();

    void endSession();

    /**
     * toString returns the lowercase label, which ChanneloneTracker writes as the adPosition query
     * value, e.g. MIDROLL gives midroll.
     */
    enum AdPosition {
        PREROLL("preroll"),
        POSTROLL("postroll"),
        MIDROLL("midroll"),
        PAUSEROLL("pauseroll");

        private final String label;

        AdPosition(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * The label goes out as the type value of an adserror event, e.g. PLAYING_ERROR gives
     * err_playing.
     */
    enum AdErrorTypes {
        CONTENT_TYPE_ERROR("err_type"),
        PLAYING_ERROR("err_playing"),
        VAST_ERROR("err_vast"),
        UNKNOWN_ERROR("err_unknown");

        private final String label;

        AdErrorTypes(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
