package com.nortaro.onto.api;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the service on the first call and returns the same instance on every later call.
 */
public class RetrofitFactory {
    private static RetrofitService retrofitService;

    public static RetrofitService getInstance() {
        if (retrofitService == null) {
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
                    .baseUrl("https://www.backend.example/")
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(RetrofitService.class);
        }
        return retrofitService;
    }
}
