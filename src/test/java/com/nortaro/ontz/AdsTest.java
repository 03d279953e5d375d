/*
 * Plays the first channel against a StubServer and checks how the player SDK runs its ads: a
 * pre-roll reached through a VAST wrapper, click-through and skip, a wrapper loop, an empty VAST,
 * an MRAID page, an instream URL that can't load, and a mid-roll followed by a pause-roll. A test
 * sets the SDK's ad list through ads(), starts the channel, then follows progress through two
 * things: the server's request log, where tracking hits show as track?event= entries, and the
 * player API's state. Setup runs in a fixed order: server, decoder, launch, then waiting for the
 * five channels.
 */
package com.nortaro.ontz;

import static com.nortaro.ontz.MainActivityTest.await;
import static com.nortaro.ontz.MainActivityTest.launch;
import static com.nortaro.ontz.ValvoroPlayerTest.awaitPlaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nortaro.tvhd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import ru.valvoro.ctc_android_adsdk.mraid.MraidView;
import ru.welsavia.channelone.tv1player.player.VideoPlayer;
import stub.StubServer;

/** Ads in the player SDK: pre-, mid- and pause-rolls through the ad SDK. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    StubServer server;
    MainActivity activity;

    @Before
    public void start() throws Exception {
        server = MainActivityTest.startStubServer();
        // Registered before launch, so the player can find an AVC decoder when the first channel
        // plays.
        MainActivityTest.installVideoDecoder();
        activity = launch();
        // Five is the channel count of the server's list, as MainActivityTest also checks; the
        // tests take channel 0 from this group.
        await(() -> activity.channelGroup.getChannelsCount() == 5);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The SDK's ad list: the pre-roll, mid-roll and pause-roll URLs under valvoro/. */
    void ads(String preroll, String midroll, String pauseroll) {
        // Overrides the answer for the ad list path. For example ads("vast/inline.xml", null,
        // null) gives a preroll array holding one URL under the server's valvoro/ directory, and
        // empty midroll and pauseroll arrays.
        server.answers.put("/valvoro/ads.json", String.format("{\"result\": {\"preroll\": [%s], \"midroll\": [%s], \"pauseroll\": [%s]}}",
                url(preroll), url(midroll), url(pauseroll)));
    }

    String url(String path) {
        // null becomes nothing, leaving an empty JSON array; a yandex: URL is passed through
        // quoted as it is; any other path is made absolute under valvoro/ on this server.
        return path == null ? "" : path.startsWith("yandex:") ? "\"" + path + "\"" : "\"" + server.url() + "valvoro/" + path + "\"";
    }

    /**
     * True once the server has logged any request for that event; it says nothing about how many
     * times.
     */
    boolean tracked(String event) {
        return server.requests.contains("/valvoro/track?event=" + event);
    }

    void playAndAwaitTheChannel() throws InterruptedException {
        activity.playChannel((Channel) activity.channelGroup.getChannels().get(0));
        // Waits for the player API to exist and reach STARTED, the state the tests read as the
        // channel playing.
        awaitPlaying(() -> activity.valvoroPlayerApi != null && activity.valvoroPlayerApi.getState() == VideoPlayer.State.STARTED);
    }

    View adControl(int id) {
        // requireView throws while the fragment has no view; a missing id gives null, hence the
        // null check in the click-through test.
        return activity.valvoroPlayerFragment.requireView().findViewById(id);
    }

    @Test
    public void preRollFromAWrapperPlaysBeforeTheChannelAndIsTracked() throws Exception {
        // No ads() call here, so the ad list is the server's default answer.
        activity.playChannel((Channel) activity.channelGroup.getChannels().get(0));
        awaitPlaying(() -> tracked("complete"));
        int media = server.requests.indexOf("/valvoro/vast/ad.mp4");
        // The wrapper is fetched before the inline VAST it leads to.
        assertTrue(server.requests.indexOf("/valvoro/vast/wrapper.xml") < server.requests.indexOf("/valvoro/vast/inline.xml"));
        assertTrue(media > 0);
        for (String event : List.of("impression", "wrapper_impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete")) {
            // Every tracking hit must come after the media request, so none is sent before the
            // ad's video is fetched.
            assertTrue(event, server.requests.indexOf("/valvoro/track?event=" + event) > media);
        }
        awaitPlaying(() -> activity.valvoroPlayerApi.getState() == VideoPlayer.State.STARTED);
    }

    @Test
    public void clickThroughOpensTheAdvertiserAndSkipEndsTheAd() throws Exception {
        ads("vast/inline.xml", null, null);
        List<String> opened = new java.util.ArrayList<>();
        activity.playChannel((Channel) activity.channelGroup.getChannels().get(0));
        activity.valvoroPlayerFragment.setAdClickListener(opened::add);
        awaitPlaying(() -> adControl(R.id.skipAdV) != null && adControl(R.id.skipAdV).getVisibility() == View.VISIBLE);

        adControl(R.id.openAdV).performClick();
        // The click-through first asks for confirmation; the positive button opens the advertiser,
        // and this shows up as both click and pause being tracked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitPlaying(() -> tracked("click"));
        assertEquals(List.of("https://advertiser.example/"), opened);
        assertTrue(tracked("pause"));

        // Skipping ends the ad without a complete hit and starts the channel.
        adControl(R.id.skipAdV).performClick();
        awaitPlaying(() -> activity.valvoroPlayerApi.getState() == VideoPlayer.State.STARTED);
        assertTrue(tracked("skip"));
        assertFalse(tracked("complete"));
    }

    @Test
    public void loopOfWrappersStopsAtTheLimit() throws Exception {
        ads("vast/loop.xml", null, null);
        playAndAwaitTheChannel();
        awaitPlaying(() -> tracked("adserror"));
        // The loop wrapper is fetched six times before adserror; this count pins the wrapper
        // limit, and no media is ever requested.
        assertEquals(6, server.requests.stream().filter("/valvoro/vast/loop.xml"::equals).count());
        assertFalse(server.requests.contains("/valvoro/vast/ad.mp4"));
    }

    @Test
    public void emptyVastGoesStraightToTheChannel() throws Exception {
        // A VAST with no ad makes no media request and the channel still starts.
        ads("vast/empty.xml", null, null);
        playAndAwaitTheChannel();
        assertTrue(server.requests.contains("/valvoro/vast/empty.xml"));
        assertFalse(server.requests.contains("/valvoro/vast/ad.mp4"));
    }

    @Test
    public void mraidAdShowsUntilItCloses() throws Exception {
        ads("vast/mraid.html", null, null);
        activity.playChannel((Channel) activity.channelGroup.getChannels().get(0));
        ViewGroup container = (ViewGroup) adControl(ru.welsavia.channelone.tv1player.R.id.ad_container);
        // The MraidView is the container's second child, added over whatever already sits at index
        // 0.
        awaitPlaying(() -> container.getChildCount() > 1 && container.getChildAt(1) instanceof MraidView);
        MraidView ad = (MraidView) container.getChildAt(1);
        WebView page = ad.webView;
        // The page is only checked once it hangs under the MraidView.
        awaitPlaying(() -> page.getParent() == ad);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Реклама MRAID"));

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mraid://close");
        awaitPlaying(() -> activity.valvoroPlayerApi.getState() == VideoPlayer.State.STARTED);
    }

    @Test
    public void instreamAdThatTheStandInCannotLoadLeavesTheChannel() throws Exception {
        // The yandex: URL reaches the SDK as is; its load fails, adserror is tracked, and the
        // channel plays without any VAST media.
        ads("yandex://instream?page_id=R-V-1&category=4", null, null);
        playAndAwaitTheChannel();
        awaitPlaying(() -> tracked("adserror"));
        assertFalse(server.requests.contains("/valvoro/vast/ad.mp4"));
    }

    @Test
    public void midRollFollowsTheInjectionScheduleAndPauseRollALongPause() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Times are Unix seconds: one advert window from a second ago to ten minutes ahead, 30
        // seconds long, so a mid-roll is due as soon as the channel plays.
        server.answers.put("/valvoro/injections.json", "{\"adverts\": [{\"begin\": " + (now - 1) + ", \"end\": " + (now + 600)
                + ", \"duration\": 30}], \"last_timestamp\": " + now + "}");
        // No pre-roll, so the complete awaited below belongs to the mid-roll.
        ads(null, "vast/inline.xml", "vast/pauseroll.xml");
        playAndAwaitTheChannel();
        awaitPlaying(() -> tracked("complete"));
        awaitPlaying(() -> activity.valvoroPlayerApi.getState() == VideoPlayer.State.STARTED);

        adControl(R.id.pauseButton).performClick();
        awaitPlaying(() -> activity.valvoroPlayerApi.getState() == VideoPlayer.State.PAUSED);
        // Real time passes here, not looper time; the 1.5 s pause is what the test relies on for
        // the resume to bring the pause-roll.
        Thread.sleep(1500);
        adControl(R.id.playButton).performClick();
        awaitPlaying(() -> tracked("pauseroll_complete"));
        awaitPlaying(() -> activity.valvoroPlayerApi.getState() == VideoPlayer.State.STARTED);
    }
}
