/*
 * Reports player analytics events to a stats server through a state machine: every
 * AnalyticsTrackerCallbacks method is passed to the current TrackerState. That state either logs
 * the event as ignored, or builds a query URL on serverUrl, hands it to TrackingService and may
 * install the next state. IdleState takes startSession, creates the session id and moves to
 * StartedState. StartedState goes to PlayingState on play or advertError and to AdState on
 * advertBlock; AdState goes to PlayingState on play or advertError; PlayingState's end returns to
 * StartedState. endSession, and error in Idle or Playing, clear the session id and go back to
 * IdleState.
 */
package ru.welsavia.channelone.tv1player.tracker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import ru.welsavia.admodule.tracking.TrackingService;
import ru.welsavia.channelone.tv1player.publicAPI.AnalyticsTrackerCallbacks;
import ru.welsavia.channelone.tv1player.entities.ContentType;
import ru.welsavia.channelone.tv1player.util.ConnectionCheckUtils;
import ru.welsavia.channelone.tv1player.util.DeviceChecker;
import ru.welsavia.channelone.tv1player.util.Loggi;

public class ChanneloneTracker implements AnalyticsTrackerCallbacks {

    /**
     * Sent as the os field of the player params JSON.
     */
    public static final String OS_TYPE = "android";

    private Context context;
    private ContentType contentType;
    /**
     * Set by IdleState.startSession and cleared to null by endSession and error. Every event URL
     * appends it as sid, so a null id is written as the text null.
     */
    private String sessionId;

    /**
     * Each event URL is this base followed directly by ? and its query parameters.
     */
    private String serverUrl;

    /**
     * Starts idle, so nothing but startSession (and error) is reported until a session is opened.
     */
    private TrackerState state = new IdleState(this);

    public ChanneloneTracker(Context context, ContentType contentType) {
        this(context, contentType, "http://stats.tracker.example/vod2/");
    }

    public ChanneloneTracker(Context context, ContentType contentType, String serverUrl) {
        this.context = context;
        this.contentType = contentType;
        this.serverUrl = serverUrl;
    }

    /**
     * Returns this same instance, so registering it as a listener feeds events into the same state
     * machine and session.
     */
    public AnalyticsTrackerCallbacks getPlayerListener() {
        return this;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Each callback below only delegates to the current state, so what gets sent depends on which
     * state is installed; for example play() before startSession() is logged and dropped by
     * IdleState.
     */
    @Override
    public void startSession(int videoId, int videoType) {
        state.startSession(videoId, videoType);
    }

    @Override
    public void play() {
        state.play();
    }

    @Override
    public void playing(int timeSec) {
        state.playing(timeSec);
    }

    @Override
    public void advert(AdPosition adPosition) {
        state.advert(adPosition);
    }

    @Override
    public void advertBlock(AdPosition adPosition, int adCount) {
        state.advertBlock(adPosition, adCount);
    }

    @Override
    public void advertClick(AdPosition adPosition) {
        state.advertClick(adPosition);
    }

    @Override
    public void advertError(AdPosition adPosition, AdErrorTypes errorType, Throwable error) {
        state.advertError(adPosition, errorType, error);
    }

    @Override
    public void error(Exception exception) {
        state.error(exception);
    }

    @Override
    public void middle() {
        state.middle();
    }

    @Override
    public void end() {
        state.end();
    }

    @Override
    public void endSession() {
        state.endSession();
    }

    private String getContentTypeName() {
        return contentType.toString();
    }

    /**
     * URL-encodes the exception message as UTF-8 so it can sit in one query value. A null message
     * makes URLEncoder throw, and that or any other failure yields an empty string.
     */
    private String encodeError(Exception exception) {
        String errorMessage;
        try {
            errorMessage = URLEncoder.encode(exception.getMessage(), "utf-8");
        } catch (Exception e) {
            errorMessage = "";
        }
        return errorMessage;
    }

    /**
     * Builds a JSON object describing the player, OS, device and connection, then URL-encodes its
     * whole text so it fits in one query value. live is true only for ContentType.LIVE. If a put
     * throws, the fields put so far are kept; if encoding fails, the result is an empty string.
     */
    private String buildPlayerParams(ContentType contentType) {
        JSONObject jObjectData = new JSONObject();
        try {
            jObjectData.put("player_version", "2.5.3");
            jObjectData.put("player_ident", "tv1mobile/android");
            jObjectData.put("live", contentType == ContentType.LIVE);
            jObjectData.put("os", OS_TYPE);
            jObjectData.put("os_ver", Build.VERSION.RELEASE);
            jObjectData.put("device", Build.MANUFACTURER + " " + Build.MODEL);
            jObjectData.put("device_type", DeviceChecker.isTablet());
            jObjectData.put("location", "android");
            jObjectData.put("mobile", true);
            jObjectData.put("touchable", true);
            jObjectData.put("carrier", ConnectionCheckUtils.checkConnection());
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
        String params;
        try {
            params = URLEncoder.encode(jObjectData.toString(), "utf-8");
        } catch (
                UnsupportedEncodingException e) {
            params = "";
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Makes no network call itself: it starts TrackingService as a foreground service and passes
     * the URL and a tracking_type of ChanneloneTracker as extras.
     */
    private void sendTrackingUrl(String url) {
        Loggi.d("ChanneloneTracker", "sendTrackingUrlToService url=" + url);
        Intent intent = new Intent(context, TrackingService.class);
        intent.putExtra("tracking_url", url);
        intent.putExtra("tracking_type", "ChanneloneTracker");
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Called only by a state after it has sent its URL, so the next callback reaches the new
     * state.
     */
    private void setState(TrackerState state) {
        this.state = state;
    }

    /**
     * A fixed JSON object with flash and adblock set to 0, URL-encoded and used as the env value
     * of startSession. It handles failures in the same way as buildPlayerParams.
     */
    private String buildEnvParams() {
        JSONObject jObjectData = new JSONObject();
        try {
            jObjectData.put("flash", 0);
            jObjectData.put("adblock", 0);
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
        String params;
        try {
            params = URLEncoder.encode(jObjectData.toString(), "utf-8");
        } catch (
                UnsupportedEncodingException e) {
            params = "";
            e.printStackTrace();
        }

        return params;
    }

    // Base state: events the current state does not handle are only logged
    private abstract static class TrackerState implements AnalyticsTrackerCallbacks {

        /**
         * Being static, the states hold no hidden outer reference; they read and change the
         * session id, content type and state through this field.
         */
        protected final ChanneloneTracker tracker;

        public TrackerState(ChanneloneTracker tracker) {
            this.tracker = tracker;
        }

        /**
         * The message names the event and the concrete state class, e.g. play in IdleState logs
         * "Can't play the ad in state IdleState".
         */
        private void logIgnoredEvent(String eventName) {
            final String message = String.format("Can't %s the ad in state %s", eventName, getClass().getSimpleName());
            Loggi.w("TrackerState", message);
        }

        /**
         * Every default here only logs, so an event a subclass does not override sends nothing and
         * leaves the state unchanged.
         */
        @Override
        public void startSession(int videoId, int videoType) {
            logIgnoredEvent("startSession");
        }

        @Override
        public void play() {
            logIgnoredEvent("play");
        }

        @Override
        public void playing(int timeSec) {
            logIgnoredEvent("playing");
        }

        @Override
        public void advert(AdPosition adPosition) {
            logIgnoredEvent("advert");
        }

        @Override
        public void advertBlock(AdPosition adPosition, int adCount) {
            logIgnoredEvent("advertBlock");
        }

        @Override
        public void advertClick(AdPosition adPosition) {
            logIgnoredEvent("advertClick");
        }

        @Override
        public void advertError(AdPosition adPosition, AdErrorTypes errorType, Throwable error) {
            // Logged as adserror, the same name the URLs use for this event.
            logIgnoredEvent("adserror");
        }

        @Override
        public void error(Exception exception) {
            logIgnoredEvent("error");
        }

        @Override
        public void middle() {
            logIgnoredEvent("middle");
        }

        @Override
        public void end() {
            logIgnoredEvent("end");
        }

        @Override
        public void endSession() {
            logIgnoredEvent("endSession");
        }
    }

    /**
     * No session is open; only startSession and error are reported.
     */
    private static class IdleState extends TrackerState {

        public IdleState(ChanneloneTracker tracker) {
            super(tracker);
        }

        @Override
        public void startSession(int videoId, int videoType) {
            Loggi.i("TrackerState", "call startSession videoId=" + videoId + " videoType=" + videoType);

            long actionTime = System.currentTimeMillis();

            String tUserId = TrackerSettings.getUserId();

            // The session id joins start time in milliseconds, user id, video id and video type
            // with colons, e.g. time 1000, user u1, video 42, type 1 give 1000:u1:42:1.
            StringBuilder sbSessionId = new StringBuilder()
                    .append(actionTime).append(":")
                    .append(tUserId).append(":")
                    .append(videoId).append(":")
                    .append(videoType);

            // Stored before the URL is built, because sid is read back through getSessionId.
            tracker.setSessionId(sbSessionId.toString());

            // uid carries the video id and id carries the user id, while env comes from
            // buildEnvParams rather than from the player params.
            String url = new StringBuilder(tracker.getServerUrl()).append("?")
                    .append("event=").append("startSession").append("&")
                    .append("sid=").append(tracker.getSessionId()).append("&")
                    .append("version=").append("2.5.3").append("&")
                    .append("player=").append("tv1mobile/android").append("&")
                    .append("location=").append("android").append("&")
                    .append("uid=").append(videoId).append("&")
                    .append("env=").append(tracker.buildEnvParams()).append("&")
                    .append("ctype=").append(tracker.getContentTypeName()).append("&")
                    .append("id=").append(TrackerSettings.getUserId())
                    .toString();

            tracker.sendTrackingUrl(url);

            // Only the started state accepts play and advertBlock, so this switch opens the rest
            // of the session.
            tracker.setState(new StartedState(tracker));
        }

        /**
         * The error is reported under event=startSession with the encoded message and the player
         * params as env. sid is whatever id is stored, usually null in this state.
         */
        @Override
        public void error(Exception exception) {
            Loggi.i("TrackerState", "exception=" + exception.toString());

            String url = new StringBuilder(tracker.getServerUrl()).append("?")
                    .append("event=").append("startSession").append("&")
                    .append("sid=").append(tracker.getSessionId()).append("&")
                    .append("error=").append(tracker.encodeError(exception)).append("&")
                    .append("env=").append(tracker.buildPlayerParams(tracker.contentType))
                    .toString();

            tracker.sendTrackingUrl(url);
            // The id is cleared and a fresh IdleState is installed, so the next startSession
            // builds a new id.
            tracker.setSessionId(null);
            tracker.setState(new IdleState(tracker));
        }
    }

    /**
     * A session is open but content is not playing; play, advertBlock, advertError and endSession
     * are handled here.
     */
    private static class StartedState extends TrackerState {

        public StartedState(ChanneloneTracker tracker) {
            super(tracker);
        }

        @Override
        public void play() {
            Loggi.i("TrackerState", "call play");

            String url = new StringBuilder(tracker.getServerUrl()).append("?")
                    .append("event=").append("play").append("&")
                    .append("sid=").append(tracker.getSessionId())
                    .toString();

            tracker.sendTrackingUrl(url);
            // Playing state is required before playing, middle and end are reported.
            tracker.setState(new PlayingState(tracker));
        }

        /**
         * adPosition is written through its toString label, e.g. PREROLL gives preroll, and
         * adCount as a plain number.
         */
        @Override
        public void advertBlock(AdPosition adPosition, int adCount) {
            Loggi.i("TrackerState", "call advertBlock adPosition=" + adPosition + " adCount=" + adCount);

            String url = new StringBuilder(tracker.getServerUrl()).append("?")
                    .append("event=").append("advertBlock").append("&")
                    .append("sid=").append(tracker.getSessionId()).append("&")
                    .append("adPosition=").append(adPosition).append("&")
                    .append("adCount=").append(adCount)
                    .toString();

            tracker.sendTrackingUrl(url);
            // AdState accepts the per-ad events advert and advertClick that follow the block.
            tracker.setState(new AdState(tracker));
        }

        /**
         * Goes straight to PlayingState without passing through AdState. Only the position and the
         * error type label are sent; the Throwable is not.
         */
        @Override
        public void advertError(AdPosition adPosition, AdErrorTypes errorType, Throwable error) {
            Loggi.i("TrackerState", "call advertError adPosition=" + adPosition);

            String url = new StringBuilder(tracker.getServerUrl()).append("?")
                    .append("event=").append("adserror").append("&")
                    .append("sid=").append(tracker.getSessionId()).append("&")
                    .append("adPosition=").append(adPosition).append("&")
                    .append("type=").append(errorType.toString())
                    .toString();

            tracker.sendTrackingUrl(url);
            tracker.setState(new PlayingState(tracker));
        }

        /**
         * After this, a new startSession is needed before anything else is reported.
         */
        @Override
        public void endSession() {
            Loggi.i("TrackerState", "call endSession");

            String url = new StringBuilder(tracker.getServerUrl()).append("?")
                    .append("event=").append("endSession").append("&")
                    .append("sid=").append(tracker.getSessionId())
                    .toString();

            tracker.sendTrackingUrl(url);
            tracker.setSessionId(null);
            tracker.setState(new IdleState(tracker));
        }
    }

    /**
     * Content is playing; playing, middle, end, error and endSession are handled here.
     */
    private static class PlayingState extends TrackerState {

        public PlayingState(ChanneloneTracker tracker) {
            super(tracker);
        }

        /**
         * The state stays the same, so each periodic call sends another playing event with timeSec
         * as given.
         */
        @Override
        public void playing(int timeSec) {
            Loggi.i("TrackerState", "call playing: timeSec=" + timeSec);

            String url = new StringBuilder(tracker.getServerUrl()).append("?")
                    .append("event=").append("playing").append("&")
                    .append("sid=").append(tracker.getSessionId()).append("&")
                    .append("time=").append(timeSec)
                    .toString();

            tracker.sendTrackingUrl(url);
        }

        /**
         * Sends the same URL shape as IdleState.error (event=startSession with error and env) and
         * then ends the session.
         */
        @Override
        public void error(Exception exception) {
            Loggi.i("TrackerState", "exception=" + exception.toString());

            String url = new StringBuilder(tracker.getServerUrl()).append("?")
                    .append("event=").append("startSession").append("&")
                    .append("sid=").append(tracker.getSessionId()).append("&")
                    .append("error=").append(tracker.encodeError(exception)).append("&")
                    .append("env=").append(tracker.buildPlayerParams(tracker.contentType))
                    .toString();

            tracker.sendTrackingUrl(url);
            tracker.setSessionId(null);
            tracker.setState(new IdleState(tracker));
        }

        /**
         * Sends on every call and keeps the state, so repeated calls each produce an event.
         */
        @Override
        public void middle() {
            Loggi.i("TrackerState", "call middle");

            String url = new StringBuilder(tracker.getServerUrl()).append("?")
                    .append("event=").append("middle").append("&")
                    .append("sid=").append(tracker.getSessionId())
                    .toString();

            tracker.sendTrackingUrl(url);
        }

        /**
         * Returning to StartedState lets the same session take another play or advertBlock without
         * a new startSession.
         */
        @Override
        public void end() {
            Loggi.i("TrackerState", "call end");

            String url = new StringBuilder(tracker.getServerUrl()).append("?")
                    .append("event=").append("end").append("&")
                    .append("sid=").append(tracker.getSessionId())
                    .toString();

            tracker.sendTrackingUrl(url);
            tracker.setState(new StartedState(tracker));
        }

        /**
         * Clears the session id and returns to IdleState, the same as the other states'
         * endSession.
         */
        @Override
        public void endSession() {
            Loggi.i("TrackerState", "call endSession");

            String url = new StringBuilder(tracker.getServerUrl()).append("?")
                    .append("event=").append("endSession").append("&")
                    .append("sid=").append(tracker.getSessionId())
                    .toString();

            tracker.sendTrackingUrl(url);
            tracker.setSessionId(null);
            tracker.setState(new IdleState(tracker));
        }
    }

    /**
     * Inside an ad block, between advertBlock and the next play, advertError or endSession.
     */
    private static class AdState extends TrackerState {

        /**
         * Each advertBlock creates a fresh AdState, so at most one advertClick is sent per ad
         * block however many clicks arrive.
         */
        private boolean advertClicked = false;

        public AdState(ChanneloneTracker tracker) {
            super(tracker);
        }

        /**
         * Ends the ad block and reports play, moving on to PlayingState.
         */
        @Override
        public void play() {
            Loggi.i("TrackerState", "call play");

            String url = new StringBuilder(tracker.getServerUrl()).append("?")
                    .append("event=").append("play").append("&")
                    .append("sid=").append(tracker.getSessionId())
                    .toString();

            tracker.sendTrackingUrl(url);
            tracker.setState(new PlayingState(tracker));
        }

        /**
         * Each call sends an advert event and keeps the state, so several ads in one block are
         * each reported.
         */
        @Override
        public void advert(AdPosition adPosition) {
            Loggi.i("TrackerState", "call advert adPosition=" + adPosition);

            String url = new StringBuilder(tracker.getServerUrl()).append("?")
                    .append("event=").append("advert").append("&")
                    .append("sid=").append(tracker.getSessionId()).append("&")
                    .append("adPosition=").append(adPosition)
                    .toString();

            tracker.sendTrackingUrl(url);
        }

        @Override
        public void advertClick(AdPosition adPosition) {
            // Later clicks in the same block are dropped silently, with no log.
            if (!advertClicked) {
                advertClicked = true;
                Loggi.i("TrackerState", "call advertClick adPosition=" + adPosition);

                String url = new StringBuilder(tracker.getServerUrl()).append("?")
                        .append("event=").append("advertClick").append("&")
                        .append("sid=").append(tracker.getSessionId()).append("&")
                        .append("adPosition=").append(adPosition)
                        .toString();

                tracker.sendTrackingUrl(url);
            }
        }

        /**
         * An ad error ends the block and goes to PlayingState, the same as in StartedState.
         */
        @Override
        public void advertError(AdPosition adPosition, AdErrorTypes errorType, Throwable error) {
            Loggi.i("TrackerState", "call advertError adPosition=" + adPosition);

            String url = new StringBuilder(tracker.getServerUrl()).append("?")
                    .append("event=").append("adserror").append("&")
                    .append("sid=").append(tracker.getSessionId()).append("&")
                    .append("adPosition=").append(adPosition).append("&")
                    .append("type=").append(errorType.toString())
                    .toString();

            tracker.sendTrackingUrl(url);
            tracker.setState(new PlayingState(tracker));
        }

        /**
         * Ending the session from inside an ad block sends endSession, clears the id and returns
         * to IdleState.
         */
        @Override
        public void endSession() {
            Loggi.i("TrackerState", "call endSession");

            String url = new StringBuilder(tracker.getServerUrl()).append("?")
                    .append("event=").append("endSession").append("&")
                    .append("sid=").append(tracker.getSessionId())
                    .toString();

            tracker.sendTrackingUrl(url);
            tracker.setSessionId(null);
            tracker.setState(new IdleState(tracker));
        }
    }
}
