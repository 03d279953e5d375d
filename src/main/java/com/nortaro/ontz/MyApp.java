package com.nortaro.ontz;

import android.content.Context;

import ru.welsavia.channelone.tv1player.ValvoroTVPlayerApplication;

/**
 * The application: initialises the player SDK and keeps the application context for code that
 * has no Context of its own (LoginRepository).
 */
public class MyApp extends ValvoroTVPlayerApplication {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
