/*
 * Drives the main player screen against the stub server. It covers tap gestures on the player
 * frame, the search and preview popups, the programme guide with its parser and downloader,
 * reminders, casting, stream quality and settings. Each test starts from a launched MainActivity
 * with the five stub channels and one channel's programmes already loaded, and reads or calls the
 * activity's fields directly. Work posted to the main looper is run by idling it, and background
 * downloads are awaited by polling.
 */
package com.nortaro.ontz;

import static com.nortaro.ontz.MainActivityTest.await;
import static com.nortaro.ontz.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.nortaro.tvhd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

    StubServer server;
    MainActivity activity;

    @Before
    public void start() throws Exception {
        server = MainActivityTest.startStubServer();
        activity = launch();
        // Waiting for programmes as well as channels ensures the guide has been downloaded and
        // parsed before any test reads it.
        await(() -> activity.channelGroup.getChannelsCount() == 5 && !channel("Известия").getPrograms().isEmpty());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Finds a channel by its shown name in the loaded group. An unknown name fails the test at
     * once, with that name as the message.
     */
    Channel channel(String name) {
        for (Channel channel : (List<Channel>) activity.channelGroup.getChannels()) {
            if (channel.getName().equals(name)) return channel;
        }
        throw new AssertionError(name);
    }

    /** A tap at the player's left middle, clear of the overlays. */
    static void tapPlayer(MainActivity activity) {
        // Both events share one down time, so the pair reads as a single tap at x 50 and half the
        // frame's height.
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.playerFrame.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 50,
                    activity.playerFrame.getHeight() / 2f, 0));
        }
    }

    View popup() {
        return activity.popupWindow.getContentView();
    }

    void runPosted() {
        // Runs everything queued on the main looper, such as popup contents posted after
        // ShowSearch or ShowPreview.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapShowsTheOverlays() {
        // One tap attaches the video, bar and guide overlays to the player frame. Four seconds
        // later the video controller has been detached again, so it hides on a timer of at most
        // that length.
        tapPlayer(activity);
        assertSame(activity.playerFrame, activity.videoController.getParent());
        assertSame(activity.playerFrame, activity.barController.getParent());
        assertSame(activity.playerFrame, activity.guideController.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals(null, activity.videoController.getParent());
    }

    @Test
    public void doubleTapSwitchesFullScreen() {
        tapPlayer(activity);
        // A second tap 100 ms after the first counts as a double tap. It switches to full screen
        // and hides the channel list, and back restores both.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        tapPlayer(activity);
        assertTrue(activity.isFullScreen());
        assertEquals(View.GONE, activity.channelList.getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFullScreen());
        assertEquals(View.VISIBLE, activity.channelList.getVisibility());
    }

    @Test
    public void searchNarrowsTheListAndPlaysTheHit() {
        activity.ShowSearch();
        runPosted();
        ((EditText) popup().findViewById(R.id.searchText)).setText("Мир");
        ListView results = popup().findViewById(R.id.searchList);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        assertEquals("Мир HD", activity.currentChannel.getName());
        assertEquals(server.url() + "streams/mir.m3u8", activity.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void previewGridsFillAndPlayACell() throws Exception {
        activity.ShowPreview();
        runPosted();
        GridView small = popup().findViewById(R.id.gvPreview);
        GridView big = popup().findViewById(R.id.gvPreviewBig);
        // Both grids hold all five channels. Choosing the big view leaves only the big grid
        // visible. Building the view for cell 2 fetches that channel's preview image from the
        // stub, and clicking the cell plays the channel.
        assertEquals(5, small.getAdapter().getCount());
        assertEquals(5, big.getAdapter().getCount());
        popup().findViewById(R.id.radio_tvviewbig).performClick();
        assertEquals(View.VISIBLE, big.getVisibility());
        assertEquals(View.GONE, small.getVisibility());
        big.getAdapter().getView(2, null, big);
        await(() -> server.requests.contains("/previews/sts.png"));
        big.performItemClick(null, 2, 0);
        assertEquals("СТС HD", activity.currentChannel.getName());
    }

    @Test
    public void guideShowsNowAndNext() {
        activity.playChannel(channel("СТС HD"));
        activity.guideController.show();
        // Playing a channel fills the guide overlay with the current and the next programme. The
        // texts are checked only by their endings, which leaves room for anything printed before
        // the title.
        String now = ((TextView) activity.guideController.findViewById(R.id.tvguideprogramname)).getText().toString();
        String next = ((TextView) activity.guideController.findViewById(R.id.tvguidenextprogramname)).getText().toString();
        assertTrue(now, now.endsWith(" Кино"));
        assertTrue(next, next.endsWith(" Шоу"));
        activity.ShowTVGuide();
        runPosted();
        // The full guide lists one group per loaded channel, five in all.
        assertEquals(5, activity.tvGuideAdapter.getGroupCount());
    }

    @Test
    public void guideShortViewCountsOnlyUnendedProgrammes() {
        long hour = 3600_000, now = System.currentTimeMillis();
        ArrayList programs = new ArrayList();
        // Starts run hourly from 2.5 h before now: at -2.5, -1.5, -0.5 and +0.5 h, stopping before
        // +1.5 h. That gives four programmes, and the two ending at -1.5 h and -0.5 h are already
        // over.
        for (long start = now - 5 * hour / 2; start < now + hour; start += hour) {
            programs.add(new TVGuideProgram("Передача", new Date(start), new Date(start + hour), "", "1"));
        }
        channel("Россия 1 HD").setPrograms(programs);
        activity.ShowTVGuide();
        runPosted();
        int izvestia = activity.tvGuideChannels.indexOf(channel("Известия"));
        // The short view holds only programmes that have not ended: one for the stub channel and
        // two for the channel set up above. Clicking that channel's group header switches it to
        // all four.
        assertEquals(1, activity.tvGuideAdapter.getChildrenCount(izvestia));
        int russia = activity.tvGuideChannels.indexOf(channel("Россия 1 HD"));
        assertEquals(2, activity.tvGuideAdapter.getChildrenCount(russia));
        activity.tvGuideList.performItemClick(null, activity.tvGuideList.getFlatListPosition(
                android.widget.ExpandableListView.getPackedPositionForGroup(russia)), 0);
        assertEquals(4, activity.tvGuideAdapter.getChildrenCount(russia));
    }

    @Test
    public void guideParserSkipsAMalformedLine() throws Exception {
        // The file has a channel line and two programme lines, and the first programme line lacks
        // its times. Parsing keeps only the well-formed programme and leaves the channel buffer
        // empty afterwards.
        try (FileWriter writer = new FileWriter(new File(new File(activity.getFilesDir(), MainActivity.DATA_DIR), "tvguide.bin"))) {
            writer.write("Channel;Мир HD;1\nProgram;1;Без времени\nProgram;1;Новости;20260101100000;20260101110000\n");
        }
        new MainActivity$ParseTVGuideAsync(activity, activity, "tvguide.bin", MainActivity.DATA_DIR).parseGuideFile();
        assertEquals("Новости", ((TVGuideProgram) channel("Мир HD").getPrograms().get(0)).getName());
        assertEquals(1, channel("Мир HD").getPrograms().size());
        assertTrue(activity.channelBuffer.isEmpty());
    }

    @Test
    public void guideThatFailsToDownloadIsNotParsed() throws Exception {
        channel("Известия").setPrograms(new ArrayList());
        MainActivity$DownloadTVGuideAsyncAndStartParse download = new MainActivity$DownloadTVGuideAsyncAndStartParse(
                activity, activity, "tvguide.bin", MainActivity.DATA_DIR);
        // The stub has no such file, so the download fails.
        download.execute(server.url() + "missing.bin");
        await(() -> download.getStatus() == AsyncTask.Status.FINISHED);
        // The serial executor runs tasks in order, so this latch counts down only after the tasks
        // already queued there, such as a parse the download might start. An empty programme list
        // at that point shows that nothing parsed the failed download.
        CountDownLatch parsed = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(parsed::countDown);
        parsed.await();
        assertTrue(channel("Известия").getPrograms().isEmpty());
    }

    @Test
    public void reminderAlarmPostsItsNotification() throws Exception {
        Channel sts = channel("СТС HD");
        TVGuideProgram show = (TVGuideProgram) sts.getPrograms().get(2);
        // The alarm is scheduled for the programme's start time. Sending its pending intent by
        // hand fires it at once, and after the posted work runs there is exactly one notification,
        // titled with the channel name.
        activity.setReminder(sts, show);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertEquals(show.getStartDate().getTime(), shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        runPosted();
        List<Notification> posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("СТС HD", shadowOf(posted.get(0)).getContentTitle());
    }

    @Test
    public void castSessionTakesThePlaybackUntilItEnds() {
        CastSession session = mock(CastSession.class);
        RemoteMediaClient client = mock(RemoteMediaClient.class);
        when(session.getRemoteMediaClient()).thenReturn(client);
        // While a cast session is active, playing a channel loads its URL on the remote client and
        // leaves no local ExoPlayer.
        activity.castSessionListener.onSessionStarted(session, "session");
        assertTrue(activity.castConnected);
        activity.playChannel(channel("Известия"));
        ArgumentCaptor<MediaLoadRequestData> request = ArgumentCaptor.forClass(MediaLoadRequestData.class);
        verify(client).load(request.capture());
        assertEquals(server.url() + "streams/iz.m3u8", request.getValue().getMediaInfo().getContentId());
        assertEquals(null, activity.exoPlayer);

        // After the session ends, playback returns to the local player. The second verify still
        // expects exactly one load in total, which shows the remote client was not used again.
        activity.castSessionListener.onSessionEnded(session, 0);
        assertFalse(activity.castConnected);
        activity.playChannel(channel("Мир HD"));
        assertEquals(server.url() + "streams/mir.m3u8", activity.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
        verify(client).load(request.capture());
    }

    @Test
    public void qualityChoiceIsStored() {
        AccountsTest.clickMenu(activity, "Качество трансляций");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.quality2).performClick();
        // Picking the second quality option stores 2 under qualityOfStreams and also sets the
        // activity's field to 2.
        assertEquals(2, activity.preferences.getInt("qualityOfStreams", 0));
        assertEquals(2, activity.qualityOfStreams);
    }

    @Test
    public void menuOpensTheSettings() {
        AccountsTest.clickMenu(activity, "Настройки");
        SettingsActivity settings = org.robolectric.Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The settings screen hosts its fragment in the container. The main background starts as a
        // bitmap and becomes a plain colour once disableGraphics is set and loadBackground runs
        // again.
        assertTrue(settings.getFragmentManager().findFragmentById(R.id.container) instanceof SettingsActivity$SettingsFragment);
        android.widget.ImageView background = activity.findViewById(R.id.background);
        assertTrue(background.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        android.preference.PreferenceManager.getDefaultSharedPreferences(settings).edit().putBoolean("disableGraphics", true).commit();
        activity.loadBackground();
        assertTrue(background.getDrawable() instanceof android.graphics.drawable.ColorDrawable);
    }
}
