/*
 * Runs the whole app under Robolectric against the stub server, in one long test that moves
 * through the startup checks, channel playback, the popups, a reminder, the menu dialogs, own
 * channels, Cast, a push message, the SDK channel with its ads and errors, and finally the
 * accounts. After each step it prints the visible texts through print and printTexts, and at some
 * steps it writes PNGs through save. The activity field is set once by start and is read by the
 * menu, login and popup helpers. idle advances the main looper's virtual clock, while the borrowed
 * await and awaitPlaying helpers poll until a condition holds. The steps depend on their order:
 * channel indexes, server.answers overrides and server.down entries all carry over into later
 * steps.
 */
package com.nortaro.ontz;

import static com.nortaro.ontz.AccountsTest.error;
import static com.nortaro.ontz.AccountsTest.screen;
import static com.nortaro.ontz.AccountsTest.type;
import static com.nortaro.ontz.MainActivityTest.await;
import static com.nortaro.ontz.MainActivityTest.launch;
import static com.nortaro.ontz.MainActivityTest.tap;
import static com.nortaro.ontz.PlayerScreenTest.tapPlayer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.firebase.messaging.RemoteMessage;
import com.nortaro.ontz.auth.EditProfileActivity;
import com.nortaro.ontz.auth.RecoverActivity;
import com.nortaro.ontz.auth.RegistrationActivity;
import com.nortaro.ontz.data.LoginRepository;
import com.nortaro.tvhd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stub.CastDeviceStandIn;
import stub.GoogleSignInStandIn;
import stub.StubServer;

/**
 * The start (README): the app against the stub server, as Android launches it. It goes through the
 * player screen's jobs and the accounts as a new user would, prints what the screen shows after
 * each, and saves screenshots under target/. Run only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Assigned by start() right after launch. menu, logInThroughTheMenu and popup all read it, so
     * they work only after that point.
     */
    MainActivity activity;

    @Test
    public void start() throws Exception {
        // The stub server has to be running before launch so the app's first requests reach it. It
        // is stopped only at the very end of start.
        StubServer server = MainActivityTest.startStubServer();
        MainActivityTest.installVideoDecoder();
        activity = launch();
        // Waits until the list has laid out at least one row, so the print below shows channel
        // names.
        await(() -> activity.channelList.getChildCount() > 0);
        View root = activity.getWindow().getDecorView();
        print("Channel list", root);
        // The advertising id is filled in asynchronously. Waiting for it comes before reading the
        // consent toast, the adsHidden flag and the stored AdvId preference.
        await(() -> activity.advertisingId != null);
        System.out.println("Consent: location unknown, \"" + ShadowToast.getTextOfLatestToast() + "\", ads hidden "
                + activity.adsHidden + "; advertising id " + activity.preferences.getString("AdvId", null));
        // The update offer appears once the version config has loaded. Pressing its positive
        // button starts an activity, and idle(0) runs the queued main-looper tasks so
        // getNextStartedActivity can see that start.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        System.out.println("Update offer: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        System.out.println("Update opens " + shadowOf(activity).getNextStartedActivity().getDataString());
        // The IP info file in the data directory exists only once the app has finished its IP
        // request. Its trimmed content is the region line that StartUpChecksTest also writes, for
        // example "DE".
        await(() -> StartUpChecksTest.dataFile(activity, MainActivity.IP_INFO_FILE).toFile().exists());
        System.out.println("Region from the IP info: " + Files.readString(StartUpChecksTest.dataFile(activity, MainActivity.IP_INFO_FILE)).trim());

        // Taps the fourth row. The segment request shows the stream really started loading, and a
        // non-empty programme list shows the guide data arrived for the channel.
        tap(activity.channelList.getChildAt(3));
        await(() -> server.requests.contains("/streams/segment.ts"));
        await(() -> !activity.currentChannel.getPrograms().isEmpty());
        System.out.println("Playing: " + activity.currentChannel.getName() + " from "
                + activity.exoPlayer.getCurrentMediaItem().playbackProperties.uri);
        // A single tap shows the player overlays. Advancing the looper by 100 ms lets them appear
        // before the texts are printed and the screen is saved.
        tapPlayer(activity);
        idle(100);
        print("Tap on the player: overlays", root);
        save(root, "target/screen.png");

        // Two taps with only a 100 ms idle between them count as a double tap, which switches to
        // fullscreen. Back then leaves fullscreen.
        tapPlayer(activity);
        idle(100);
        tapPlayer(activity);
        System.out.println("Double tap: fullscreen " + activity.isFullScreen());
        activity.onBackPressed();
        System.out.println("Back: fullscreen " + activity.isFullScreen());

        // ShowSearch opens activity.popupWindow, and idle(0) lets it attach. Setting the text
        // filters the list, and clicking position 0 plays the first match.
        activity.ShowSearch();
        idle(0);
        ((EditText) popup().findViewById(R.id.searchText)).setText("мир");
        print("Search for \"мир\"", popup());
        ((ListView) popup().findViewById(R.id.searchList)).performItemClick(null, 0, 0);
        System.out.println("Playing: " + activity.currentChannel.getName());

        // The preview image is fetched from the stub. The first idle lets the request start, the
        // await confirms it was made, and the second idle lets the image be drawn before printing
        // and saving.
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
        // Takes the second channel in the guide and its last programme. Instead of waiting for the
        // alarm time, the next scheduled alarm's PendingIntent is sent directly, and idle(0) lets
        // the resulting notification be posted.
        Channel channel = activity.tvGuideAdapter.getGroup(1);
        TVGuideProgram later = (TVGuideProgram) channel.getPrograms().get(channel.getPrograms().size() - 1);
        activity.setReminder(channel, later);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        System.out.println("Reminder set for " + later.getName() + " at " + later.getStartDate());
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        idle(0);
        System.out.println("Alarm fired, notifications: " + shadowOf((NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());

        // The menu entry opens the quality dialog. Clicking the quality2 option is expected to
        // store qualityOfStreams in the preferences, which is printed to confirm it.
        AccountsTest.clickMenu(activity, "Качество трансляций");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.quality2).performClick();
        System.out.println("Quality chosen: qualityOfStreams=" + activity.preferences.getInt("qualityOfStreams", 0));

        // The subscriptions list is ordered no_ads, no_ads2, sport and so on, as asserted in
        // StartUpChecksTest, so item 2 is sport. As that test shows, the purchase ends unpaid and
        // sportSubscriptionActive stays false.
        AccountsTest.clickMenu(activity, "Подписки");
        idle(0);
        ShadowAlertDialog subscriptions = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        System.out.println("Subscriptions: " + Arrays.toString(subscriptions.getItems()));
        subscriptions.clickOnItem(2);
        idle(0);
        System.out.println("Bought sport: unpaid, in-app flag " + activity.sportSubscriptionActive);

        // ValvoroPlayerTest's setup sees 5 channels after launch, so waiting for 8 means the own
        // channels have been added. Index 6 then points at one of them.
        OwnChannelsTest.addOwnChannels(activity, server.url());
        System.out.println("Own channels: " + ShadowToast.getTextOfLatestToast());
        await(() -> activity.channelGroup.getChannelsCount() == 8);
        activity.channelList.scrollToPosition(activity.adapter.getItemCount() - 1);
        idle(0);
        print("Channel list, scrolled to the end", activity.channelList);
        activity.playChannel((Channel) activity.channelGroup.getChannels().get(6));
        System.out.println("Playing own channel " + activity.currentChannel.getName() + " from "
                + activity.exoPlayer.getCurrentMediaItem().playbackProperties.uri);

        // A mocked Cast session whose remote client captures the load. While the session is
        // started, playChannel sends the channel to the receiver, and the captor shows the content
        // id it would play. Once the session has ended, the same channel plays on the local
        // exoPlayer again.
        CastSession session = mock(CastSession.class);
        RemoteMediaClient remote = mock(RemoteMediaClient.class);
        when(session.getRemoteMediaClient()).thenReturn(remote);
        activity.castSessionListener.onSessionStarted(session, "session");
        activity.playChannel((Channel) activity.channelGroup.getChannels().get(1));
        ArgumentCaptor<MediaLoadRequestData> cast = ArgumentCaptor.forClass(MediaLoadRequestData.class);
        verify(remote).load(cast.capture());
        System.out.println("Cast session started: " + activity.currentChannel.getName() + " loads on the receiver from "
                + cast.getValue().getMediaInfo().getContentId());
        activity.castSessionListener.onSessionEnded(session, 0);
        activity.playChannel((Channel) activity.channelGroup.getChannels().get(1));
        System.out.println("Cast session ended: plays here from " + activity.exoPlayer.getCurrentMediaItem().playbackProperties.uri);

        // Builds a push message from a Bundle and hands it to a service created by Robolectric,
        // which calls its lifecycle methods before onMessageReceived.
        Bundle push = new Bundle();
        push.putString("from", "server");
        push.putString("news", "Новые каналы");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        System.out.println("Push message handled: " + new RemoteMessage(push).getData());

        // The schedule is in epoch seconds: one advert from now to now+600 with a 30 s duration,
        // so the current time falls inside the window. Together with the pre-roll this gives the
        // two complete events awaited below.
        long now = System.currentTimeMillis() / 1000;
        server.answers.put("/valvoro/injections.json", "{\"adverts\": [{\"begin\": " + now + ", \"end\": " + (now + 600)
                + ", \"duration\": 30}], \"last_timestamp\": " + now + "}");
        activity.playChannel((Channel) activity.channelGroup.getChannels().get(0));
        // awaitPlaying is used here rather than await because the player's timers only advance
        // with the looper's clock.
        ValvoroPlayerTest.awaitPlaying(() -> server.requests.contains("/valvoro/track?event=start"));
        save(root, "target/ad.png");
        print("Pre-roll playing", activity.valvoroPlayerFragment.requireView());
        ValvoroPlayerTest.playValvoroChannel(activity);
        // Leaves out the statistics requests (the ones carrying sid=) and the ones containing tns,
        // so that only the ad tracking events remain.
        System.out.println("Pre-roll (a wrapper of an inline ad) tracked before the channel: " + server.requests.stream()
                .filter(r -> r.startsWith("/valvoro/track?event=") && !r.contains("sid=") && !r.contains("tns")).toList());
        System.out.println("Первый канал plays through the player SDK: " + activity.valvoroPlayerApi.getState()
                + ", quality " + activity.valvoroPlayerApi.getQuality().getBitrate() + " (the app's rule)");
        // The quality button opens the message_dialog fragment. High is checked and confirmed, and
        // the new bitrate is printed.
        activity.valvoroPlayerFragment.requireView().findViewById(R.id.qualityButton).performClick();
        ValvoroPlayerTest.awaitPlaying(() -> activity.getSupportFragmentManager().findFragmentByTag("message_dialog") != null);
        android.app.Dialog qualityDialog = ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("message_dialog")).getDialog();
        qualityDialog.findViewById(R.id.checkQualityHigh).performClick();
        qualityDialog.findViewById(R.id.positive_action).performClick();
        System.out.println("Quality dialog, high: " + activity.valvoroPlayerApi.getQuality().getBitrate());
        ValvoroPlayerTest.awaitPlaying(() -> server.requests.stream().anyMatch(r -> r.startsWith("/valvoro/track?event=heartbeat&")));
        System.out.println("Statistics: " + server.requests.stream().filter(r -> r.contains("sid=")).toList());
        // Two complete events mean both the pre-roll and the scheduled mid-roll have played.
        ValvoroPlayerTest.awaitPlaying(() -> server.requests.stream().filter("/valvoro/track?event=complete"::equals).count() == 2);
        System.out.println("Mid-roll from the injection schedule played: complete tracked twice");
        ValvoroPlayerTest.awaitPlaying(() -> activity.valvoroPlayerApi.getState() == ru.welsavia.channelone.tv1player.player.VideoPlayer.State.STARTED);
        // The pause is measured in real time by Thread.sleep, not on the looper's clock, and it
        // has to outlast the pause-roll's delay for the pause-roll to be tracked after play.
        activity.valvoroPlayerFragment.requireView().findViewById(R.id.pauseButton).performClick();
        Thread.sleep(1500);
        activity.valvoroPlayerFragment.requireView().findViewById(R.id.playButton).performClick();
        ValvoroPlayerTest.awaitPlaying(() -> server.requests.contains("/valvoro/track?event=pauseroll_complete"));
        System.out.println("Pause-roll after a pause longer than its delay: " + server.requests.stream()
                .filter(r -> r.startsWith("/valvoro/track?event=pauseroll_")).toList());
        ValvoroPlayerTest.awaitPlaying(() -> activity.valvoroPlayerApi.getState() == ru.welsavia.channelone.tv1player.player.VideoPlayer.State.STARTED);
        // current_ts 100 lies inside the 0 to 1000 window where broadcasting is not allowed, so
        // the player switches to the replacement stream.
        server.answers.put("/valvoro/restrictions.json", "{\"current_ts\": 100, \"restrictions\": "
                + "[{\"begin_ts\": 0, \"end_ts\": 1000, \"broadcasting_allowed\": false}]}");
        ValvoroPlayerTest.awaitPlaying(() -> server.requests.contains("/streams/iz.m3u8"));
        System.out.println("Restriction in force: " + activity.valvoroPlayerApi.getState() + ", replacement /streams/iz.m3u8");
        // Clears the overrides and switches away to channel 1 and back to channel 0, which makes
        // the SDK load again. With streams.json marked down, that reload produces the error
        // dialog. The down entry is cleared before retry is pressed, so the retry succeeds.
        server.answers.clear();
        activity.playChannel((Channel) activity.channelGroup.getChannels().get(1));
        server.down.add("/valvoro/streams.json");
        activity.playChannel((Channel) activity.channelGroup.getChannels().get(0));
        ValvoroPlayerTest.awaitPlaying(() -> ValvoroPlayerTest.errorDialog(activity) != null);
        System.out.println("Stream list down: " + shadowOf(ValvoroPlayerTest.errorDialog(activity)).getMessage());
        server.down.clear();
        ValvoroPlayerTest.errorDialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ValvoroPlayerTest.awaitPlaying(() -> activity.valvoroPlayerApi != null
                && activity.valvoroPlayerApi.getState() == ru.welsavia.channelone.tv1player.player.VideoPlayer.State.STARTED);
        System.out.println("Retry: " + activity.valvoroPlayerApi.getState());
        save(root, "target/valvoro.png");
        // Puts Wi-Fi on the loopback address, where CastDeviceStandIn listens. try-with-resources
        // closes the device after the block. Clicking item 0 picks the device, and a non-empty
        // messages list shows the receiver got the start message.
        ValvoroPlayerTest.connectWifiOnLoopback(activity);
        try (CastDeviceStandIn device = new CastDeviceStandIn("stand-in-1", "Гостиная")) {
            ValvoroPlayerTest.playValvoroChannel(activity);
            View castButton = activity.findViewById(R.id.castButton);
            ValvoroPlayerTest.awaitPlaying(() -> castButton.getVisibility() == View.VISIBLE);
            castButton.performClick();
            ValvoroPlayerTest.awaitPlaying(() -> ValvoroPlayerTest.errorDialog(activity) != null);
            print("Cast device found on Wi-Fi; the cast button lists", ValvoroPlayerTest.errorDialog(activity).getListView());
            shadowOf(ValvoroPlayerTest.errorDialog(activity)).clickOnItem(0);
            ValvoroPlayerTest.awaitPlaying(() -> !device.messages.isEmpty());
            System.out.println("Receiver " + device.runningApp + " launched on the device, sent " + device.messages
                    + "; the player here is " + activity.valvoroPlayerApi.getState());
            // Clearing runningApp makes the receiver look closed, and the local player goes back
            // to STARTED.
            device.runningApp = null;
            ValvoroPlayerTest.awaitPlaying(() -> activity.valvoroPlayerApi.getState() == ru.welsavia.channelone.tv1player.player.VideoPlayer.State.STARTED);
            System.out.println("Receiver closed: the player here is " + activity.valvoroPlayerApi.getState());
        }
        // Moves off the SDK channel before the account steps.
        activity.playChannel((Channel) activity.channelGroup.getChannels().get(1));

        System.out.println("Menu: " + menu());
        RegistrationActivity registration = screen(RegistrationActivity.class);
        // Each pair holds a view id and an index into the values array, so both password fields
        // receive the same value at index 4.
        for (int[] field : new int[][]{{R.id.name, 0}, {R.id.surname, 1}, {R.id.patronymic, 2}, {R.id.email, 3}, {R.id.password, 4}, {R.id.password_repeat, 4}}) {
            type(registration, field[0], new String[]{"Анна", "Новикова", "Сергеевна", "anna@mail.example", "password8"}[field[1]]);
        }
        registration.findViewById(R.id.registration).performClick();
        // The screen finishes only on success, so waiting on isFinishing confirms the registration
        // went through.
        await(registration::isFinishing);
        System.out.println("Registered anna@mail.example: " + ShadowToast.getTextOfLatestToast());
        logInThroughTheMenu("anna@mail.example", "password8");
        System.out.println("Logged in as " + LoginRepository.Companion.getLoggedInUser().getName() + "; menu: " + menu());
        // Changes the name on the profile screen, and again waits for the screen to finish before
        // reading the resulting toast.
        EditProfileActivity profile = screen(EditProfileActivity.class);
        type(profile, R.id.name, "Анастасия");
        profile.findViewById(R.id.update).performClick();
        await(profile::isFinishing);
        System.out.println("Profile: " + ShadowToast.getTextOfLatestToast());
        // Tries recovery for one registered and one unknown address. Each attempt ends either with
        // the screen finishing, in which case the toast is printed, or with an error set on the
        // email field.
        for (String email : new String[]{"anna@mail.example", "nobody@mail.example"}) {
            RecoverActivity recover = screen(RecoverActivity.class);
            type(recover, R.id.email, email);
            recover.findViewById(R.id.restore).performClick();
            await(() -> recover.isFinishing() || error(recover, R.id.email) != null);
            System.out.println("Recover " + email + ": " + (recover.isFinishing() ? ShadowToast.getTextOfLatestToast() : error(recover, R.id.email)));
        }
        AccountsTest.clickMenu(activity, "Выйти");
        System.out.println("Logged out; menu: " + menu());
        AccountsTest.clickMenu(activity, "Войти");
        // The Google button starts an activity for result. The test then delivers RESULT_OK
        // together with the sign-in result for the account.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.googleButton).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                GoogleSignInStandIn.result("gleb@mail.example", "Глеб", "Гуглов"));
        // Waits until login has completed and loadPermit shows one available permit again, before
        // reading adsHidden.
        await(() -> LoginRepository.Companion.isLoggedIn() && activity.loadPermit.availablePermits() == 1);
        System.out.println("Google log in: " + LoginRepository.Companion.getLoggedInUser().getEmail() + ", ads hidden " + activity.adsHidden);
        AccountsTest.clickMenu(activity, "Выйти");
        // This account's subscription on the site is expected to hide the ads, which the print
        // checks through adsHidden and the noAdSubIsActive preference.
        logInThroughTheMenu("sport@mail.example", "sportsecret");
        await(() -> activity.adsHidden && activity.loadPermit.availablePermits() == 1);
        System.out.println("sport@mail.example has a site subscription: ads hidden " + activity.adsHidden
                + ", noAdSubIsActive " + activity.preferences.getBoolean("noAdSubIsActive", false));
        System.out.println("Server requests: " + server.requests);
        System.out.println("Screenshots: target/screen.png, target/preview.png, target/guide.png, target/ad.png, target/valvoro.png");
        server.stop();
    }

    /**
     * Opens the menu popup and copies its item labels. It then dismisses the dialog so the menu
     * does not stay open for the next step.
     */
    List<String> menu() {
        activity.showMenuPopup();
        List<String> items = new java.util.ArrayList<>();
        for (CharSequence item : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) items.add(item.toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return items;
    }

    /**
     * The login intent is captured right after the email button starts it, and the stub login runs
     * next. The result is then delivered with code 200 and no data.
     */
    void logInThroughTheMenu(String email, String password) throws Exception {
        AccountsTest.clickMenu(activity, "Войти");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.emailButton).performClick();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        AccountsTest.logIn(email, password);
        shadowOf(activity).receiveResult(login, 200, null);
    }

    /**
     * Returns the content of whichever popup is currently open, so it is only meaningful while a
     * popup is showing.
     */
    View popup() {
        return activity.popupWindow.getContentView();
    }

    /**
     * Runs every main-looper task due within the given virtual time. With 0 it runs only the tasks
     * that are due right now.
     */
    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void print(String title, View view) {
        System.out.println(title + ":");
        printTexts(view);
    }

    /**
     * Depth-first walk that skips whole subtrees which are INVISIBLE or GONE. Every TextView with
     * non-empty text is printed indented two spaces, and an EditText counts as a TextView, so the
     * typed search text appears as well.
     */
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
        // The bitmap takes the view's current size, so the view must already be laid out: a width
        // or height of 0 makes createBitmap throw. The PNG format ignores the quality argument,
        // and the target directory must already exist.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream(path)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
