package com.nortaro.ontz.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nortaro.onto.SplashActivity;
import com.nortaro.ontz.MainActivity;
import com.nortaro.ontz.MyApp;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the service for the app's server setting on the first call, and again when the setting
 * has changed; every other call returns the same instance.
 */
public class RetrofitFactory {
    private static RetrofitService retrofitService;
    private static String baseUrl;

    public static RetrofitService getInstance() {
        String server = MyApp.getAppContext().getSharedPreferences(SplashActivity.APP_PREFERENCES, Context.MODE_PRIVATE)
                .getString(MainActivity.APP_PREFERENCES_server, MainActivity.DEFAULT_SERVER);
        if (retrofitService == null || !server.equals(baseUrl)) {
            baseUrl = server;
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            // Level NONE makes this logger record nothing.
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            // Application interceptors run in the order added, so the logger sees each request
            // after MainInterceptor has handled it.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new MainInterceptor())
                    .addInterceptor(httpLoggingInterceptor)
                    .build();
            // The endpoint paths are relative, so this base URL must end with a slash.
            retrofitService = new Retrofit.Builder()
                    .baseUrl(server)
                    .client(okHttpClient)
                    // Callbacks on the main thread, as Retrofit runs them on Android; it takes the
                    // JVM host here for plain Java.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(RetrofitService.class);
        }
        return retrofitService;
    }
}
