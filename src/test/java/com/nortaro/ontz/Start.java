package com.nortaro.ontz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.nortaro.ontz.MainActivityTest.await;
import static com.nortaro.ontz.MainActivityTest.launch;
import static com.nortaro.ontz.MainActivityTest.tap;

import java.io.FileOutputStream;

import stub.StubServer;

/**
 * The start (README): the app against the stub server, as Android launches it. It prints what the
 * screen shows, plays the first channel and saves target/screen.png. Run only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer server = MainActivityTest.startStubServer();
        MainActivity activity = launch();
        await(() -> activity.channelList.getChildCount() > 0);
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen texts:");
        printTexts(root);
        tap(activity.channelList.getChildAt(1));
        await(() -> server.requests.contains("/streams/segment.ts"));
        System.out.println("Playing: " + activity.currentChannel.getName() + " from "
                + activity.exoPlayer.getCurrentMediaItem().playbackProperties.uri);
        System.out.println("Server requests: " + server.requests);
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
        server.stop();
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
}
