package com.nortaro.ontz;

import static com.nortaro.ontz.MainActivityTest.await;
import static com.nortaro.ontz.MainActivityTest.launch;
import static com.nortaro.ontz.MainActivityTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortaro.tvhd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import stub.StubServer;

/**
 * The start (README): the app against the stub server, as Android launches it. It goes through the
 * player screen's jobs, prints what the screen shows after each, and saves screenshots under
 * target/. Run only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    MainActivity activity;

    @Test
    public void start() throws Exception {
        StubServer server = MainActivityTest.startStubServer();
        activity = launch();
        await(() -> activity.channelList.getChildCount() > 0);
        View root = activity.getWindow().getDecorView();
        print("Channel list", root);

        tap(activity.channelList.getChildAt(2));
        await(() -> server.requests.contains("/streams/segment.ts"));
        await(() -> !activity.currentChannel.getPrograms().isEmpty());
        System.out.println("Playing: " + activity.currentChannel.getName() + " from "
                + activity.exoPlayer.getCurrentMediaItem().playbackProperties.uri);
        tapPlayer();
        idle(100);
        print("Tap on the player: overlays", root);
        save(root, "target/screen.png");

        tapPlayer();
        idle(100);
        tapPlayer();
        System.out.println("Double tap: fullscreen " + activity.isFullScreen());
        activity.onBackPressed();
        System.out.println("Back: fullscreen " + activity.isFullScreen());

        activity.ShowSearch();
        idle(0);
        ((EditText) popup().findViewById(R.id.searchText)).setText("мир");
        print("Search for \"мир\"", popup());
        ((ListView) popup().findViewById(R.id.searchList)).performItemClick(null, 0, 0);
        System.out.println("Playing: " + activity.currentChannel.getName());

        activity.ShowPreview();
        idle(500);
        await(() -> server.requests.contains("/previews/iz.png"));
        idle(500);
        print("Preview popup", popup());
        save(popup(), "target/preview.png");
        activity.popupWindow.dismiss();

        activity.ShowTVGuide();
        idle(500);
        print("TV guide popup", popup());
        save(popup(), "target/guide.png");
        Channel channel = activity.tvGuideAdapter.getGroup(1);
        TVGuideProgram later = (TVGuideProgram) channel.getPrograms().get(channel.getPrograms().size() - 1);
        activity.setReminder(channel, later);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        System.out.println("Reminder set for " + later.getName() + " at " + later.getStartDate());
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        idle(0);
        System.out.println("Alarm fired, notifications: " + shadowOf((NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());

        activity.ShowMenu();
        idle(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.quality2).performClick();
        System.out.println("Quality chosen: qualityOfStreams=" + activity.preferences.getInt("qualityOfStreams", 0));
        System.out.println("Server requests: " + server.requests);
        System.out.println("Screenshots: target/screen.png, target/preview.png, target/guide.png");
        server.stop();
    }

    View popup() {
        return activity.popupWindow.getContentView();
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void tapPlayer() {
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.playerFrame.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 50,
                    activity.playerFrame.getHeight() / 2f, 0));
        }
    }

    static void print(String title, View view) {
        System.out.println(title + ":");
        printTexts(view);
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    static void save(View view, String path) throws Exception {
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream(path)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
