package com.nortaro.ontz;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the subscription list. Both outcomes call showDoublePaidSubscriptions and release
 * loadPermit exactly once, so waiters on loadPermit never stay blocked.
 */
class MainActivity$52 implements Callback {
    final MainActivity activity;

    MainActivity$52(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, Throwable t) {                                                                                                                               // если проблема при загрузке подписок, то вернем без подписок и освободим ресурс
        Log.d("Log", "Ошибка при загрузке подписок");
        activity.showDoublePaidSubscriptions();
        activity.loadPermit.release();
    }

    @Override
    public void onResponse(Call call, Response response) {
        // A non-successful or empty response skips the loop and leaves noAdSubIsActive as
        // previously saved.
        if (response.isSuccessful() && response.body() != null) {                                                                                                               // если загрузка подписок прошла успешно, то
            // Each branch follows one pattern: the site flag is true only when status exists and
            // equals "succeeded". The title is queued only if the local flag was already true. The
            // local flag is then set but never cleared.
            for (JsonObject subscription : (List<JsonObject>) response.body()) {
                if (subscription.get("name_id").getAsString().equals("sport")) {
                    activity.sportSubscriptionViaSite = subscription.has("status") && subscription.get("status").getAsString().equals("succeeded");
                    // The title check runs before the local flag is updated, so a first activation
                    // adds no title. Example: sportSubscriptionActive false, status succeeded → no
                    // title, then sportSubscriptionActive becomes true.
                    if (activity.sportSubscriptionActive && activity.sportSubscriptionViaSite)
                        activity.doublePaidSubscriptions.add(subscription.get("title").getAsString());
                    if (activity.sportSubscriptionViaSite)
                        activity.sportSubscriptionActive = activity.sportSubscriptionViaSite;
                    // adsHidden is set for any recognized name_id, even when its status is not
                    // "succeeded".
                    activity.adsHidden = true;                                                                                                          // подписка работает как бесплатная подписка, она скрывает рекламу
                } else if (subscription.get("name_id").getAsString().equals("sporthd")) {
                    activity.sportHdSubscriptionViaSite = subscription.has("status") && subscription.get("status").getAsString().equals("succeeded");
                    if (activity.sportHdSubscriptionActive && activity.sportHdSubscriptionViaSite)
                        activity.doublePaidSubscriptions.add(subscription.get("title").getAsString());
                    if (activity.sportHdSubscriptionViaSite)
                        activity.sportHdSubscriptionActive = activity.sportHdSubscriptionViaSite;
                    activity.adsHidden = true;                                                                                                          // подписка работает как бесплатная подписка, она скрывает рекламу
                } else if (subscription.get("name_id").getAsString().equals("film")) {
                    activity.filmSubscriptionViaSite = subscription.has("status") && subscription.get("status").getAsString().equals("succeeded");
                    if (activity.filmSubscriptionActive && activity.filmSubscriptionViaSite)
                        activity.doublePaidSubscriptions.add(subscription.get("title").getAsString());
                    if (activity.filmSubscriptionViaSite)
                        activity.filmSubscriptionActive = activity.filmSubscriptionViaSite;
                    activity.adsHidden = true;                                                                                                          // подписка работает как бесплатная подписка, она скрывает рекламу
                } else if (subscription.get("name_id").getAsString().equals("football")) {
                    activity.footballSubscriptionViaSite = subscription.has("status") && subscription.get("status").getAsString().equals("succeeded");
                    if (activity.footballSubscriptionActive && activity.footballSubscriptionViaSite)
                        activity.doublePaidSubscriptions.add(subscription.get("title").getAsString());
                    if (activity.footballSubscriptionViaSite)
                        activity.footballSubscriptionActive = activity.footballSubscriptionViaSite;
                    activity.adsHidden = true;                                                                                                          // подписка работает как бесплатная подписка, она скрывает рекламу
                } else if (subscription.get("name_id").getAsString().equals("matchpremier")) {
                    activity.matchPremierSubscriptionViaSite = subscription.has("status") && subscription.get("status").getAsString().equals("succeeded");
                    if (activity.matchPremierSubscriptionActive && activity.matchPremierSubscriptionViaSite)
                        activity.doublePaidSubscriptions.add(subscription.get("title").getAsString());
                    if (activity.matchPremierSubscriptionViaSite)
                        activity.matchPremierSubscriptionActive = activity.matchPremierSubscriptionViaSite;
                    activity.adsHidden = true;                                                                                                          // подписка работает как бесплатная подписка, она скрывает рекламу
                } else if (subscription.get("name_id").getAsString().equals("film2")) {
                    activity.film2SubscriptionViaSite = subscription.has("status") && subscription.get("status").getAsString().equals("succeeded");
                    if (activity.film2SubscriptionActive && activity.film2SubscriptionViaSite)                                                           // если подписка активна в тв+ и на сайте, то
                        activity.doublePaidSubscriptions.add(subscription.get("title").getAsString());                                                          // занесем ее название в список
                    if (activity.film2SubscriptionViaSite)
                        activity.film2SubscriptionActive = activity.film2SubscriptionViaSite;
                    activity.adsHidden = true;                                                                                                          // подписка работает как бесплатная подписка, она скрывает рекламу
                }
            }
            // The saved value mirrors adsHidden, which may already have been true before this
            // response.
            final SharedPreferences.Editor editor = activity.preferences.edit();                                                                            // сохраним признак того, что подписка для отключения рекламы активна
            if (activity.adsHidden) {
                editor.putBoolean("noAdSubIsActive", true);
                editor.apply();
            } else {
                editor.putBoolean("noAdSubIsActive", false);
                editor.apply();
            }
        } else
            Log.d("Log", "Ошибка при загрузке подписок");
        // This runs on both success and error responses, after the flags and preference are
        // updated.
        activity.showDoublePaidSubscriptions();
        activity.loadPermit.release();                                                                                                                      // освободим ресурс
    }
}
