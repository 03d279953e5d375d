/*
 * Pins down rules of the player SDK that the app relies on: the order and number of tries over
 * stream URLs, when a country restriction switches to the replacement video, how fragment builder
 * arguments override configuration defaults, how placeholders in ad URLs are filled, and which
 * events the older tracker sends. Most checks build the SDK's objects directly. The restriction
 * check runs work posted to the main looper. The tracker check reads the services the tracker
 * starts and uses the stub server.
 */
package com.nortaro.ontz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.welsavia.admodule.tracking.TrackingService;
import ru.welsavia.channelone.tv1player.ad.AdMustacheResolver;
import ru.welsavia.channelone.tv1player.entities.ContentType;
import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException;
import ru.welsavia.channelone.tv1player.player.ConfigurationMapper;
import ru.welsavia.channelone.tv1player.player.LiveStreamInfoResolver;
import ru.welsavia.channelone.tv1player.player.PlayerConfiguration;
import ru.welsavia.channelone.tv1player.player.PlayerLiveFragmentBuilder;
import ru.welsavia.channelone.tv1player.player.RestrictionsListener;
import ru.welsavia.channelone.tv1player.player.RestrictionsResolver;
import ru.welsavia.channelone.tv1player.player.VideoPlayer;
import ru.welsavia.channelone.tv1player.player.model.GeoInfo;
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo;
import ru.welsavia.channelone.tv1player.player.model.Restriction;
import ru.welsavia.channelone.tv1player.player.model.RestrictionData;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.VideoType;
import ru.welsavia.channelone.tv1player.publicAPI.AnalyticsTrackerCallbacks;
import ru.welsavia.channelone.tv1player.tracker.ChanneloneTracker;
import ru.welsavia.channelone.tv1player.tracker.TrackerSettings;
import stub.StubServer;

/** The player SDK's rules: stream order and tries, restrictions, the fragment's arguments, mustaches, older statistics. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    @Test
    public void streamsComeInTheConfiguredOrderEachTriedItsNumberOfTimes() {
        // The first list holds HLS URLs including an empty one, the second a single MPD URL, and
        // the third one more URL. In the output, 3000 comes back with the HLS streams and 5000
        // with the MPD stream.
        LiveStreamInfo info = new LiveStreamInfo("RU", "RU-MOW", List.of("h1", "", "h2"), List.of("m1"), List.of("p1"),
                null, null, null, 3000, 5000, 10800000);
        // MPD is configured before HLS and each URL gets two tries, so m1 comes twice, then h1 and
        // h2 twice each. The empty URL is skipped, and the third list, whose type is not
        // configured, adds nothing.
        LiveStreamInfoResolver resolver = new LiveStreamInfoResolver(info, List.of(VideoType.MPD, VideoType.HLS), 2);
        List<String> urls = new ArrayList<>();
        while (!resolver.isUrlsQueueEmpty()) {
            SourceInfo source = resolver.getActualStreamData();
            urls.add(source.getVideoUrl() + "@" + source.getTimestampDelta());
        }
        assertEquals(List.of("m1@5000", "m1@5000", "h1@3000", "h1@3000", "h2@3000", "h2@3000"), urls);
        // Once the queue is drained, asking for another stream throws instead of starting over.
        assertThrows(EmptyUrlsQueueException.class, resolver::getActualStreamData);
        assertFalse(resolver.isNeedDrmInfo());
    }

    /** The calls that the resolver makes, with the player started. */
    static class Player implements RestrictionsListener {
        /**
         * Records, in order, which of the two callbacks the resolver invoked.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public VideoPlayer.State getPlayerState() {
            return VideoPlayer.State.STARTED;
        }

        @Override
        public void startRestriction() {
            calls.add("restriction");
        }

        @Override
        public void startMainVideo() {
            calls.add("main");
        }
    }

    /** Whether a restriction switches a viewer in Russia to the replacement stream. */
    static boolean replaces(long now, Restriction restriction) {
        Player player = new Player();
        // The viewer is placed in country RU and region RU-MOW. The restriction data is stamped
        // with the given time, and idling the main looper runs the check that observation posts.
        RestrictionsResolver resolver = new RestrictionsResolver(player, 1000, null, new GeoInfo("RU-MOW", "RU"));
        resolver.setRestrictionData(new RestrictionData(List.of(restriction), now));
        resolver.startObserveRestrictions();
        shadowOf(Looper.getMainLooper()).idle();
        return player.calls.contains("restriction");
    }

    /**
     * Every restriction here runs from 1000 to 2000 and fills only the allowed and forbidden
     * country lists, with the other two lists left empty.
     */
    static Restriction restriction(List<String> allowed, List<String> forbidden, boolean broadcasting) {
        return new Restriction(1000, 2000, allowed, List.of(), forbidden, List.of(), broadcasting);
    }

    /**
     * At 1500, inside the window, forbidding RU, allowing only DE, or allowing RU without
     * broadcasting each switch to the replacement. Allowing RU with broadcasting, or forbidding
     * only DE, keeps the main video. At 2000 the window has closed, so even a ban on RU has no
     * effect.
     */
    @Test
    public void restrictionsReplaceTheStreamByCountryWhileInForce() {
        assertTrue(replaces(1500, restriction(List.of(), List.of("RU"), true)));
        assertTrue(replaces(1500, restriction(List.of("DE"), List.of(), true)));
        assertTrue(replaces(1500, restriction(List.of("RU"), List.of(), false)));
        assertFalse(replaces(1500, restriction(List.of("RU"), List.of(), true)));
        assertFalse(replaces(1500, restriction(List.of(), List.of("DE"), true)));
        assertFalse(replaces(2000, restriction(List.of(), List.of("RU"), true)));
    }

    @Test
    public void fragmentArgumentsOverrideTheDefaults() {
        // With empty bundles the defaults stay: logo shown, closing on a negative answer, playing
        // after init, no background play, black background, no chosen time zone and the SDK's own
        // live controls layout.
        PlayerConfiguration defaults = PlayerConfiguration.Companion.createConfiguration();
        ConfigurationMapper.INSTANCE.initOptionalPlayerBehaviour(new Bundle(), defaults);
        ConfigurationMapper.INSTANCE.initPlayerControls(new Bundle(), defaults);
        assertTrue(defaults.isLogoVisible() && defaults.isCloseActivityWhenNegative() && defaults.isPlayAfterInit());
        assertFalse(defaults.isPlayingInBackground());
        assertEquals(Color.BLACK, defaults.getBackgroundColor());
        assertNull(defaults.getClientSelectedTimezone());
        assertEquals(ru.welsavia.channelone.tv1player.R.layout.layout_live_stream_controls, defaults.getResLiveStreamControls());

        // Builder calls write into its bundle. Mapping that bundle onto a fresh configuration
        // turns off the logo and the closing, and swaps in the app's controls layout.
        PlayerLiveFragmentBuilder builder = new PlayerLiveFragmentBuilder();
        builder.isValvoroLogoVisible(false);
        builder.setCloseFragmentWhenExitPressed(false);
        builder.addCustomControlsResource(com.nortaro.tvhd.R.layout.vitrinatvlivecontrols);
        PlayerConfiguration app = PlayerConfiguration.Companion.createConfiguration();
        ConfigurationMapper.INSTANCE.initOptionalPlayerBehaviour(builder.bundle, app);
        ConfigurationMapper.INSTANCE.initPlayerControls(builder.bundle, app);
        assertFalse(app.isLogoVisible() || app.isCloseActivityWhenNegative());
        assertEquals(com.nortaro.tvhd.R.layout.vitrinatvlivecontrols, app.getResLiveStreamControls());
    }

    @Test
    public void adUrlMustachesAreFilledAndTheUnknownDropped() {
        // The lower-case placeholder takes the value passed in, 7. Each upper-case one gets its
        // own random number, so the two values differ. An unknown name is dropped, leaving an
        // empty value.
        String url = new AdMustacheResolver(null).prepareUrl(
                "http://ads.example/v?r={{instant_rand_u32int}}&a={{INSTANT_RAND_U32INT_UNI}}&b={{INSTANT_RAND_U32INT_UNI}}&x={{NO_SUCH}}", "7");
        Matcher matcher = Pattern.compile("http://ads\\.example/v\\?r=7&a=(\\d+)&b=(\\d+)&x=").matcher(url);
        assertTrue(url, matcher.matches());
        assertNotEquals(matcher.group(1), matcher.group(2));
    }

    /** The older statistics: each event of a session a URL, sent by the tracking service. */
    @Test
    public void olderTrackerSendsTheEventsThatItsStateAccepts() throws Exception {
        StubServer server = MainActivityTest.startStubServer();
        Application app = RuntimeEnvironment.getApplication();
        // An active Wi-Fi network is set up, and the error event below reports it as carrier wifi.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ChanneloneTracker tracker = new ChanneloneTracker(app, ContentType.VOD, server.url() + "valvoro/track");
        // This play comes before any session starts and sends nothing; only the later play shows
        // up.
        tracker.play();
        tracker.startSession(57, AnalyticsTrackerCallbacks.VIDEO_TYPE_NEWS);
        tracker.advertBlock(AnalyticsTrackerCallbacks.AdPosition.PREROLL, 2);
        tracker.advertClick(AnalyticsTrackerCallbacks.AdPosition.PREROLL);
        // Two clicks at the same preroll position yield a single advertClick event.
        tracker.advertClick(AnalyticsTrackerCallbacks.AdPosition.PREROLL);
        tracker.play();
        // The error goes out as another startSession event. It carries the URL-encoded message and
        // encoded fields marking the content as not live.
        tracker.error(new Exception("нет сети"));
        List<Intent> sent = new ArrayList<>();
        // Each event is handed to a started service with its tracking_url, and this loop collects
        // them in the order they were sent.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) sent.add(intent);

        String user = TrackerSettings.getUserId();
        String start = sent.get(0).getStringExtra("tracking_url");
        // The session id joins a number, the user id, the content id 57 and a count of 1. The same
        // id reappears in every later event.
        Matcher sid = Pattern.compile("sid=(\\d+:" + user + ":57:1)&").matcher(start);
        assertTrue(start, sid.find());
        String prefix = server.url() + "valvoro/track?event=";
        assertEquals(prefix + "startSession&sid=" + sid.group(1) + "&version=2.5.3&player=tv1mobile/android&location=android"
                + "&uid=57&env=%7B%22flash%22%3A0%2C%22adblock%22%3A0%7D&ctype=vod&id=" + user, start);
        assertEquals(prefix + "advertBlock&sid=" + sid.group(1) + "&adPosition=preroll&adCount=2", sent.get(1).getStringExtra("tracking_url"));
        assertEquals(prefix + "advertClick&sid=" + sid.group(1) + "&adPosition=preroll", sent.get(2).getStringExtra("tracking_url"));
        assertEquals(prefix + "play&sid=" + sid.group(1), sent.get(3).getStringExtra("tracking_url"));
        String error = sent.get(4).getStringExtra("tracking_url");
        assertTrue(error, error.startsWith(prefix + "startSession&sid=" + sid.group(1) + "&error=%D0%BD%D0%B5%D1%82+"));
        assertTrue(error, error.contains("%22live%22%3Afalse") && error.contains("%22carrier%22%3A%22wifi%22"));
        // Five events in all: session start, ad block, one click, play and error.
        assertEquals(5, sent.size());

        // Running the service on the play intent sends that URL as a request, and the test waits
        // until the stub server has recorded it.
        Robolectric.buildService(TrackingService.class, sent.get(3)).create().startCommand(0, 1);
        ValvoroPlayerTest.awaitPlaying(() -> server.requests.contains("/valvoro/track?event=play&sid=" + sid.group(1)));
        server.stop();
    }
}
