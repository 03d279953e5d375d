/*
 * Holds the VPAID event name strings as static fields, set by the static block at class
 * initialization, and exposes each through a getter on the INSTANCE singleton. Java code can read
 * the static fields directly or call the getters; both see the same value, because each getter
 * returns the field as it stands when called.
 */
package ru.valvoro.models;

public final class VPAIDEvents {
    /**
     * These fields are static but not final, so they are null until the static block below runs;
     * any later assignment changes what the matching getter returns.
     */
    public static String AD_PAUSED;
    public static String AD_PLAYING;
    public static String AD_MUTE;
    public static String AD_IMPRESSION;
    public static String AD_LOADED;
    public static String AD_SKIPPED;
    public static String AD_STARTED;
    public static String AD_STOPPED;
    public static String AD_UNMUTE;
    public static String AD_USER_ACCEPT_INVITATION;
    public static String AD_USER_CLOSE;
    public static String AD_USER_MINIMIZE;
    public static String AD_VIDEO_COMPLETE;
    public static String AD_VIDEO_FIRST_QUARTILE;
    public static String AD_VIDEO_MID_POINT;
    public static String AD_VIDEO_START;
    public static String AD_VIDEO_THIRD_QUARTILE;
    public static String AD_VOLUME_CHANGE;
    /**
     * Created during class initialization before the static block runs, so the fields are still
     * null at this point; the empty constructor never reads them and the getters read them only
     * when called, so callers see the assigned names.
     */
    public static final VPAIDEvents INSTANCE = new VPAIDEvents();

    /**
     * Each getter is an instance method returning one static field, so calls go through INSTANCE.
     */
    public final String getAD_MUTE() {
        return AD_MUTE;
    }

    public final String getAD_VIDEO_START() {
        return AD_VIDEO_START;
    }

    public final String getAD_PAUSED() {
        return AD_PAUSED;
    }

    public final String getAD_PLAYING() {
        return AD_PLAYING;
    }

    public final String getAD_UNMUTE() {
        return AD_UNMUTE;
    }

    public final String getAD_USER_ACCEPT_INVITATION() {
        return AD_USER_ACCEPT_INVITATION;
    }

    public final String getAD_USER_CLOSE() {
        return AD_USER_CLOSE;
    }

    public final String getAD_USER_MINIMIZE() {
        return AD_USER_MINIMIZE;
    }

    public final String getAD_VIDEO_COMPLETE() {
        return AD_VIDEO_COMPLETE;
    }

    public final String getAD_VIDEO_FIRST_QUARTILE() {
        return AD_VIDEO_FIRST_QUARTILE;
    }

    public final String getAD_VIDEO_MID_POINT() {
        return AD_VIDEO_MID_POINT;
    }

    public final String getAD_VIDEO_THIRD_QUARTILE() {
        return AD_VIDEO_THIRD_QUARTILE;
    }

    public final String getAD_VOLUME_CHANGE() {
        return AD_VOLUME_CHANGE;
    }

    public final String getAD_IMPRESSION() {
        return AD_IMPRESSION;
    }

    public final String getAD_LOADED() {
        return AD_LOADED;
    }

    public final String getAD_SKIPPED() {
        return AD_SKIPPED;
    }

    public final String getAD_STARTED() {
        return AD_STARTED;
    }

    public final String getAD_STOPPED() {
        return AD_STOPPED;
    }

    static {
        // These are the VPAID event names an ad unit dispatches; AD_VIDEO_START, AD_MUTE and
        // AD_UNMUTE have no matching callback in VPaidEventListener.
        AD_STARTED = "AdStarted";
        AD_LOADED = "AdLoaded";
        AD_SKIPPED = "AdSkipped";
        AD_STOPPED = "AdStopped";
        AD_IMPRESSION = "AdImpression";
        AD_VOLUME_CHANGE = "AdVolumeChange";
        AD_VIDEO_START = "AdVideoStart";
        AD_VIDEO_FIRST_QUARTILE = "AdVideoFirstQuartile";
        AD_VIDEO_MID_POINT = "AdVideoMidPoint";
        AD_VIDEO_THIRD_QUARTILE = "AdVideoThirdQuartile";
        AD_VIDEO_COMPLETE = "AdVideoComplete";
        AD_USER_ACCEPT_INVITATION = "AdUserAcceptInvitation";
        AD_USER_MINIMIZE = "AdUserMinimize";
        AD_USER_CLOSE = "AdUserClose";
        AD_PAUSED = "AdPaused";
        AD_PLAYING = "AdPlaying";
        AD_MUTE = "AdMute";
        AD_UNMUTE = "AdUnmute";
    }
}
