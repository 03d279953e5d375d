package com.nortaro.ontz;

import static com.nortaro.ontz.MainActivityTest.await;
import static com.nortaro.ontz.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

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

    Channel channel(String name) {
        for (Channel channel : (List<Channel>) activity.channelGroup.getChannels()) {
            if (channel.getName().equals(name)) return channel;
        }
        throw new AssertionError(name);
    }

    @Test
    public void valvoroChannelPlaysTheStubsStreamThroughTheSdk() throws Exception {
        ShadowLog.stream = System.out;
        activity.playChannel(channel("Первый канал"));
        await(() -> activity.valvoroPlayerApi != null);
        System.out.println("REQ " + server.requests);
        await(() -> server.requests.contains("/streams/valvoro.m3u8"));
        for (int i = 0; i < 50; i++) { Thread.sleep(100); org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200)); }
        System.out.println("REQ " + server.requests + " state " + activity.valvoroPlayerApi.getState());
    }
}
