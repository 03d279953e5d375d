/*
 * Holds the harness that the app's Robolectric tests share, plus tests of the channel list. The
 * harness starts a StubServer and points the app's preferences at it, adds a decoder for video,
 * launches through the splash screen, polls with await, and reads or taps rows of the channel
 * list. The server must start before launch, since activities read its URL from preferences. The
 * tests check the groups shown at start, that a tapped row plays its stream, and how parseChannels
 * treats a line with too few fields.
 */
package com.nortaro.ontz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.nortaro.onto.SplashActivity;
import com.nortaro.tvhd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = startStubServer();
    }

    /** Starts the stub server and points the app's server setting at it. */
    static StubServer startStubServer() throws Exception {
        // Serves the files under stubs/data, a path relative to the working directory.
        StubServer server = new StubServer(Paths.get("stubs/data"));
        // commit writes at once, so the URL is in place before any activity reads the preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences(SplashActivity.APP_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(MainActivity.APP_PREFERENCES_server, server.url()).commit();
        return server;
    }

    /** This machine has no video decoder: a pass-through one stands for the device's. */
    static void installVideoDecoder() {
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        // Makes codec lookup find an AVC decoder for up to 1920x1080, baseline profile at level
        // 5.1; its name must match the decoder registered below.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
        // 64,000-byte input and output buffers; the codec copies each input buffer to output
        // unchanged.
        ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(64_000, 64_000, (in, out) -> out.put(in)));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launches the app as Android does: the splash screen, then the activity it starts. */
    static MainActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric records the splash's startActivity instead of running it; that intent,
        // extras included, then builds MainActivity.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks first, then runs up to 500 rounds of a 20 ms sleep plus the main looper's queued
        // tasks, about ten seconds of sleep in all; idling delivers results that background work
        // posts to the main thread, so without it most conditions never change.
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            assertTrue("timed out", tries < 500);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static List<String> headers(MainActivity activity) {
        List<String> texts = new ArrayList<>();
        // Only the list's current child views are read, and rows without a header view are
        // skipped, so the result is the group titles in screen order.
        for (int i = 0; i < activity.channelList.getChildCount(); i++) {
            TextView header = activity.channelList.getChildAt(i).findViewById(R.id.header);
            if (header != null) texts.add(header.getText().toString());
        }
        return texts;
    }

    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The view's centre in window coordinates, shifted by the parent's left and top, is sent
        // to the parent as a down and an up 50 ms apart, so the list handles it as a tap on that
        // row.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View list = (View) view.getParent();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x - list.getLeft(), y - list.getTop(), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x - list.getLeft(), y - list.getTop(), 0));
    }

    @Test
    public void startShowsTheServersChannelGroups() throws Exception {
        MainActivity activity = launch();
        await(() -> activity.channelList.getChildCount() > 0);
        assertEquals(List.of("Эфирные", "Новости"), headers(activity));
        assertEquals(5, activity.channelGroup.getChannelsCount());
        assertTrue(server.requests.contains("/channels.txt"));
    }

    @Test
    public void tappedChannelPlaysItsLink() throws Exception {
        MainActivity activity = launch();
        await(() -> activity.channelList.getChildCount() > 0);
        // Child 3 sits below the group headers; the asserts name the channel expected there.
        tap(activity.channelList.getChildAt(3));
        assertEquals("СТС HD", activity.currentChannel.getName());
        // The list's relative link is resolved against the server URL.
        assertEquals(server.url() + "streams/sts.m3u8",
                activity.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
        // A segment request shows the player went on from the playlist to fetch media.
        await(() -> server.requests.contains("/streams/segment.ts"));
    }

    @Test
    public void channelListLeavesOutABadLine() throws Exception {
        MainActivity activity = launch();
        // Fields split on semicolons: group, name and link first, then the logo name, preview
        // image, config URL and DVR flag in the sixth to ninth places; the second line has only
        // two fields and is dropped.
        List groups = activity.parseChannels(new BufferedReader(new StringReader(
                "Кино;Фильм;live/film.m3u8;;Фильмы;logo_mir;;;false\n"
                        + "Кино;без полей\n"
                        + "Спорт;Матч;http://other.example/m.m3u8;;;no_such_logo;p.png;http://config.example/c;true\n")),
                "http://127.0.0.1:1/list/");
        // Two groups, one per remaining line, because the short line is left out.
        assertEquals(2, groups.size());
        Channel film = (Channel) ((Group) groups.get(0)).getChannels().get(0);
        assertEquals(1, ((Group) groups.get(0)).getChannelsCount());
        // A relative link is resolved against the base URL passed in; an absolute one, as on the
        // last line, stays as it is.
        assertEquals("http://127.0.0.1:1/list/live/film.m3u8", film.getLink());
        // A logo name maps to the drawable of that name; an unknown one, as on the last line,
        // leaves the image null.
        assertEquals(R.drawable.logo_mir, film.getImage());
        Channel match = (Channel) ((Group) groups.get(1)).getChannels().get(0);
        assertEquals("http://other.example/m.m3u8", match.getLink());
        assertEquals("http://127.0.0.1:1/list/p.png", match.getThumbPreviewImage());
        assertEquals("http://config.example/c", match.ValvoroURL);
        assertNull(match.getImage());
        assertTrue(match.DVR);
    }
}
