/*
 * Covers the user's own channels end to end. The menu opens the add-channel screen, where one
 * stream is added by URL and a playlist from the stub server is imported. The main list then grows
 * by those channels, and one of them plays from the stub. A fresh stub server is started before
 * each test and stopped after it.
 */
package com.nortaro.ontz;

import static com.nortaro.ontz.AccountsTest.type;
import static com.nortaro.ontz.MainActivityTest.await;
import static com.nortaro.ontz.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.nortaro.tvhd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OwnChannelsTest {

    StubServer server;

    @Before
    public void start() throws Exception {
        server = MainActivityTest.startStubServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Adds a channel by its URL and imports the stub's playlist on the add-channel screen, reached from the menu. */
    static void addOwnChannels(MainActivity activity, String serverUrl) throws Exception {
        AccountsTest.clickMenu(activity, "Свои каналы");
        // The menu item starts the add screen for a result. Its intent is used both to build that
        // screen and, at the end, to return the result to the main screen.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<AddChannelActivity> controller = Robolectric.buildActivity(AddChannelActivity.class, intent).setup();
        AddChannelActivity screen = controller.get();
        type(screen, R.id.description, "Мой СТС");
        type(screen, R.id.editUrl, serverUrl + "streams/sts.m3u8");
        // Focus is placed on the URL field before add is tapped, as it would be after a user typed
        // there.
        shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.editUrl));
        screen.findViewById(R.id.add).performClick();
        // Choosing the multiple mode brings in the playlist URL field and import button used next.
        screen.findViewById(R.id.radio_multiple).performClick();
        type(screen, R.id.playlistUrl1, serverUrl + "playlist.m3u");
        screen.findViewById(R.id.addChannelFromPlaylist1).performClick();
        // The import runs in the background, and the button is checked until it is enabled again,
        // which marks the end of the import.
        await(() -> screen.findViewById(R.id.addChannelFromPlaylist1).isEnabled());
        controller.pause();
        // The screen is paused and its cancelled result handed to the main activity. After that
        // the test waits for the main list to show the new channels.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void addedAndImportedChannelsJoinThePrivateGroupAndPlay() throws Exception {
        MainActivity activity = launch();
        // The stub serves five channels. One added by URL plus two from the playlist make eight,
        // while the toast counts only the two imported.
        await(() -> activity.channelGroup.getChannelsCount() == 5);
        addOwnChannels(activity, server.url());
        assertEquals("Добавлено каналов: 2", ShadowToast.getTextOfLatestToast());
        await(() -> activity.channelGroup.getChannelsCount() == 8);
        List<String> names = new ArrayList<>();
        for (Channel channel : (List<Channel>) activity.channelGroup.getChannels()) names.add(channel.getName());
        assertEquals(List.of("Мой СТС", "Мир из плейлиста", "Известия из плейлиста"), names.subList(5, 8));

        // Index 7 is the last imported channel. Playing it must load its stub stream and fetch a
        // segment, which shows that playback reached the server.
        activity.playChannel((Channel) activity.channelGroup.getChannels().get(7));
        assertEquals(server.url() + "streams/iz.m3u8", activity.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
        await(() -> server.requests.contains("/streams/iz.m3u8") && server.requests.contains("/streams/segment.ts"));
        assertTrue(server.requests.contains("/playlist.m3u"));
    }
}
