/*
 * Tests channels with a Valvoro config, which play through the player SDK: playback and its
 * statistics, casting to a device on Wi-Fi, the quality rules and the quality dialog, failed
 * stream lists, restrictions, the proxy block and the heartbeat's programme. setUp launches the
 * app and waits for the five channels from the stub. server.answers overrides a path's response,
 * and server.down makes a path fail. The static helpers awaitPlaying, playValvoroChannel,
 * connectWifiOnLoopback and errorDialog are also used by Start.
 */
package com.nortaro.ontz;

import static com.nortaro.ontz.MainActivityTest.await;
import static com.nortaro.ontz.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.nortaro.tvhd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.fragment.app.DialogFragment;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.player.VideoPlayer;
import stub.CastDeviceStandIn;
import stub.StubServer;

/** A channel with a Valvoro config plays through the player SDK. */
@RunWith(RobolectricTestRunner.class)
public class ValvoroPlayerTest {

    StubServer server;
    MainActivity activity;

    @Before
    public void start() throws Exception {
        server = MainActivityTest.startStubServer();
        MainActivityTest.installVideoDecoder();
        activity = launch();
        await(() -> activity.channelGroup.getChannelsCount() == 5);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Waits while the player's clock runs: its timers run on the looper's time. */
    static void awaitPlaying(BooleanSupplier condition) throws InterruptedException {
        // Each try sleeps 20 ms of real time so background threads can progress, then advances the
        // looper by 200 ms. After 1500 tries, about 30 s of sleeping and 300 s of looper time, the
        // assertion fails.
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            assertTrue("timed out", tries < 1500);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** Plays the SDK's channel and waits until its player has started. */
    static void playValvoroChannel(MainActivity activity) throws InterruptedException {
        // Calls playChannel for every channel that has a ValvoroURL, in list order, so if there
        // are several the last one stays playing.
        for (Channel channel : (List<Channel>) activity.channelGroup.getChannels()) {
            if (channel.ValvoroURL != null) activity.playChannel(channel);
        }
        awaitPlaying(() -> activity.valvoroPlayerApi != null && activity.valvoroPlayerApi.getState() == VideoPlayer.State.STARTED);
    }

    /** Wi-Fi is connected, with the loopback address, where the stand-in cast device is. */
    static void connectWifiOnLoopback(MainActivity activity) {
        // Connection info with the loopback address, together with Wi-Fi network info marked
        // connected, lets the app's device discovery look on the loopback interface.
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    boolean requested(String prefix) {
        return server.requests.stream().anyMatch(r -> r.startsWith(prefix));
    }

    /**
     * The message_dialog tag is shared by the error dialog, the quality dialog and the cast device
     * list, so this returns whichever is showing, or null when none is.
     */
    static AlertDialog errorDialog(MainActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("message_dialog");
        return dialog == null ? null : (AlertDialog) dialog.getDialog();
    }

    @Test
    public void valvoroChannelPlaysTheStubsStreamAndReportsItsStatistics() throws Exception {
        playValvoroChannel(activity);
        // The SDK's view inside aspectFrame replaces playerView while the channel plays.
        assertEquals(View.VISIBLE, activity.aspectFrame.getVisibility());
        assertEquals(View.GONE, activity.playerView.getVisibility());
        assertTrue(activity.valvoroPlaybackStarted);
        assertTrue(server.requests.containsAll(List.of("/valvoro/config.json", "/valvoro/streams.json",
                "/streams/valvoro.m3u8", "/streams/live.m3u8", "/streams/segment.ts")));
        assertTrue(requested("/valvoro/track?event=init_end&sid="));
        assertTrue(requested("/valvoro/track?event=first_play_or_ad&sid="));
    }

    @Test
    public void castFindsTheDeviceAndHandsThePlaybackToItsReceiver() throws Exception {
        connectWifiOnLoopback(activity);
        try (CastDeviceStandIn device = new CastDeviceStandIn("stand-in-1", "Гостиная")) {
            playValvoroChannel(activity);
            View castButton = activity.findViewById(R.id.castButton);
            awaitPlaying(() -> castButton.getVisibility() == View.VISIBLE);
            castButton.performClick();
            awaitPlaying(() -> errorDialog(activity) != null);
            // The device list shows the device's name. Picking it launches the receiver app and
            // sends a start message carrying the config URL, while the local player stops and
            // shows the cast layout.
            assertEquals("Гостиная", errorDialog(activity).getListView().getAdapter().getItem(0));
            shadowOf(errorDialog(activity)).clickOnItem(0);

            awaitPlaying(() -> !device.messages.isEmpty());
            assertEquals("VALVORO1", device.runningApp);
            assertTrue(device.messages.get(0), device.messages.get(0).startsWith("urn:x-cast:ru.valvoro.player {")
                    && device.messages.get(0).contains("\"action\":\"start\",\"receiver_config_url\":\"" + server.url() + "valvoro/config.json\""));
            assertEquals(VideoPlayer.State.STOPPED, activity.valvoroPlayerApi.getState());
            assertEquals(View.VISIBLE, activity.valvoroPlayerFragment.requireView().findViewById(R.id.cast_layout).getVisibility());

            // Clearing runningApp makes the receiver look closed, so local playback resumes. The
            // test then switches to channel 1 before the device closes.
            device.runningApp = null;
            awaitPlaying(() -> activity.valvoroPlayerApi.getState() == VideoPlayer.State.STARTED);
            activity.playChannel((Channel) activity.channelGroup.getChannels().get(1));
        }
    }

    @Test
    public void qualityFollowsTheAppsRulesAndTheSdksDialog() throws Exception {
        playValvoroChannel(activity);
        // The app's default rule picks 1500000.
        assertEquals(1500000, activity.valvoroPlayerApi.getQuality().getBitrate());

        List<Quality> qualities = new ArrayList<>();
        // The listener collects the fetched qualities. The callback is then invoked directly
        // through the anonymous class: qualityOfStreams 2 gives 800000, and the channel name "Мир
        // HD" gives 3000000.
        activity.valvoroPlayerFragment.setOnFetchAvailableQualityListener(qualities::addAll);
        activity.qualityOfStreams = 2;
        new MainActivity$6(activity).onFetchAvailableQualities(qualities);
        assertEquals(800000, activity.valvoroPlayerApi.getQuality().getBitrate());
        activity.currentChannel.Name = "Мир HD";
        new MainActivity$6(activity).onFetchAvailableQualities(qualities);
        assertEquals(3000000, activity.valvoroPlayerApi.getQuality().getBitrate());

        activity.valvoroPlayerFragment.requireView().findViewById(R.id.qualityButton).performClick();
        awaitPlaying(() -> activity.getSupportFragmentManager().findFragmentByTag("message_dialog") != null);
        android.app.Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("message_dialog")).getDialog();
        // Choosing medium in the SDK's dialog brings the bitrate to 800000.
        dialog.findViewById(R.id.checkQualityMedium).performClick();
        dialog.findViewById(R.id.positive_action).performClick();
        assertEquals(800000, activity.valvoroPlayerApi.getQuality().getBitrate());
    }

    @Test
    public void deadStreamListShowsTheErrorAndRetryPlays() throws Exception {
        // With the stream list down, the dialog message begins with code 2000. The down entry is
        // cleared before retry, so the retry reaches the live playlist.
        server.down.add("/valvoro/streams.json");
        activity.playChannel((Channel) activity.channelGroup.getChannels().get(0));
        awaitPlaying(() -> errorDialog(activity) != null);
        String message = shadowOf(errorDialog(activity)).getMessage().toString();
        assertTrue(message, message.startsWith("Не удалось загрузить трансляцию (2000 #"));

        server.down.clear();
        errorDialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitPlaying(() -> activity.valvoroPlayerApi != null && activity.valvoroPlayerApi.getState() == VideoPlayer.State.STARTED);
        assertTrue(server.requests.contains("/streams/live.m3u8"));
    }

    @Test
    public void streamThatFailsWhilePlayingShowsTheError() throws Exception {
        playValvoroChannel(activity);
        // Makes the live playlist fail after playback has started, which must also bring up the
        // error dialog.
        server.down.add("/streams/live.m3u8");
        awaitPlaying(() -> errorDialog(activity) != null);
    }

    @Test
    public void restrictionInForceSwitchesToTheReplacementStream() throws Exception {
        // current_ts 100 lies inside the forbidden window from 0 to 1000, so the player enters
        // RESTRICTION and requests the replacement stream.
        server.answers.put("/valvoro/restrictions.json", "{\"current_ts\": 100, \"restrictions\": "
                + "[{\"begin_ts\": 0, \"end_ts\": 1000, \"broadcasting_allowed\": false}]}");
        activity.playChannel((Channel) activity.channelGroup.getChannels().get(0));
        awaitPlaying(() -> server.requests.contains("/streams/iz.m3u8"));
        assertEquals(VideoPlayer.State.RESTRICTION, activity.valvoroPlayerApi.getState());
    }

    @Test
    public void blockedProxyShowsItsError() throws Exception {
        // With block_user set, the player shows the VPN or proxy error and never requests the
        // stream playlist.
        server.answers.put("/valvoro/whoami.json", "{\"result\": {\"block_user\": true}}");
        activity.playChannel((Channel) activity.channelGroup.getChannels().get(0));
        awaitPlaying(() -> errorDialog(activity) != null);
        assertEquals("Трансляция недоступна через VPN или прокси", shadowOf(errorDialog(activity)).getMessage().toString());
        assertFalse(server.requests.contains("/streams/valvoro.m3u8"));
    }

    @Test
    public void heartbeatCarriesTheEpgsCurrentProgramme() throws Exception {
        playValvoroChannel(activity);
        // The expected programme number follows the wall-clock minute: 2 in the first half of the
        // hour and 3 in the second, so at minute 45 it is 3.
        int currentProgramme = Calendar.getInstance().get(Calendar.MINUTE) < 30 ? 2 : 3;
        awaitPlaying(() -> requested("/valvoro/track?event=heartbeat&"));
        String heartbeat = server.requests.stream().filter(r -> r.startsWith("/valvoro/track?event=heartbeat&")).findFirst().get();
        assertTrue(heartbeat, heartbeat.endsWith("&programme=" + currentProgramme));
    }
}
