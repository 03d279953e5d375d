/*
 * Each getClient call builds a new OkHttpClient and Retrofit, but the cookie map is static, so
 * every client built with sendCookies shares it. Cookies are keyed by host alone: a request gets
 * every stored cookie for its host whatever its path, and none from other hosts.
 */
package ru.welsavia.admodule.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * The Retrofit of the ad module's requests. Each names its whole URL, so the base URL is never
 * used. Requests carry the user agent given, if any, and, where cookies are sent, the cookies
 * that earlier answers from the same host set.
 */
public class RetrofitXmlClient {

    private static final String UNUSED_BASE_URL = "http://localhost/";

    /**
     * Since compute runs on a ConcurrentHashMap, two saves for the same host at the same time
     * can't lose each other's cookies.
     */
    private static final Map<String, List<Cookie>> cookies = new ConcurrentHashMap<>();

    private static final CookieJar cookieJar = new CookieJar() {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> received) {
            // A received cookie replaces a stored one with the same name, domain and path, and the
            // others stay. Received cookies that have already expired are dropped, so they also
            // remove the cookie they replace: a cookie sent again with a past expiry is deleted.
            cookies.compute(url.host(), (host, old) -> {
                List<Cookie> merged = new ArrayList<>();
                if (old != null) {
                    for (Cookie c : old) {
                        boolean replaced = false;
                        for (Cookie r : received) {
                            if (r.name().equals(c.name()) && r.domain().equals(c.domain()) && r.path().equals(c.path())) {
                                replaced = true;
                            }
                        }
                        if (!replaced) {
                            merged.add(c);
                        }
                    }
                }
                long now = System.currentTimeMillis();
                for (Cookie r : received) {
                    if (r.expiresAt() > now) {
                        merged.add(r);
                    }
                }
                return merged;
            });
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            // A host with no stored cookies gets an empty list.
            return cookies.getOrDefault(url.host(), Collections.emptyList());
        }
    };

    public static Retrofit getClient(Context context, boolean sendCookies, String userAgent) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (sendCookies) {
            client.cookieJar(cookieJar);
        }
        if (userAgent != null) {
            // Overrides any User-Agent header already on the request; with a null userAgent,
            // OkHttp's own default is left in place.
            client.addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build()));
        }
        // Retrofit's builder throws without a base URL, hence the placeholder.
        return new Retrofit.Builder().baseUrl(UNUSED_BASE_URL).client(client.build()).build();
    }
}
