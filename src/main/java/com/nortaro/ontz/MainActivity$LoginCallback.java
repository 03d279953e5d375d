/*
 * Handles the Retrofit response to a login request that returns JSON. A successful non-null body
 * is read as JSON. An object with an "error" member shows that message. Any other object becomes a
 * LoggedInUser stored in LoginRepository, followed by lockAllFlags and a success toast. Network
 * failures and exceptions thrown while reading the body end in the same error toast. A non-2xx
 * response or an empty body returns without any message.
 */
package com.nortaro.ontz;

import android.widget.Toast;

import com.nortaro.ontz.data.LoginRepository;
import com.nortaro.ontz.data.model.LoggedInUser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class MainActivity$LoginCallback implements Callback
{

    final MainActivity mainActivity;

    MainActivity$LoginCallback(MainActivity mainactivity)
    {
        mainActivity = mainactivity;
    }

    public void onFailure(Call call, Throwable throwable)
    {
        // Duration 0 is Toast.LENGTH_SHORT, as in every toast here.
        Toast.makeText(mainActivity.appContext, "\u041E\u0448\u0438\u0431\u043A\u0430 \u0430\u0432\u0442\u043E\u0440\u0438\u0437\u0430\u0446\u0438\u0438", 0).show();
    }

    public void onResponse(Call call, Response response)
    {
        try
        {
            // The cast compiles down to an unchecked generic cast, so a body of another type would
            // fail here and end in the error toast.
            Object obj = (JsonElement)response.body();
            if(!response.isSuccessful() || obj == null)
                return;
            // The error check wins over the user fields, so a body with "error" never logs the
            // user in.
            if((obj instanceof JsonObject) && ((JsonObject) (obj = (JsonObject)obj)).has("error"))
            {
                Toast.makeText(mainActivity, ((JsonObject) (obj)).get("error").getAsString(), 0).show();
                return;
            }
            // A non-object JSON body, such as an array, skips storing a user but still reaches
            // lockAllFlags and the success toast.
            if(obj instanceof JsonObject)
            {
                JsonObject jsonobject = (JsonObject)obj;
                // The provider is always the literal "Google". A missing member makes get return
                // null, and the resulting exception leads to the error toast.
                LoginRepository.Companion.setLoggedInUser(new LoggedInUser(jsonobject.get("id").getAsInt(), jsonobject.get("name").getAsString(), jsonobject.get("surname").getAsString(), jsonobject.get("patronymic").getAsString(), jsonobject.get("email").getAsString(), jsonobject.get("token").getAsString(), "Google"));
            }
            mainActivity.lockAllFlags();
            Toast.makeText(mainActivity, "\u0412\u044B \u0443\u0441\u043F\u0435\u0448\u043D\u043E \u0430\u0432\u0442\u043E\u0440\u0438\u0437\u043E\u0432\u0430\u043D\u044B", 0).show();
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // Reached only when an exception was thrown in the try.
        Toast.makeText(mainActivity.appContext, "\u041E\u0448\u0438\u0431\u043A\u0430 \u0430\u0432\u0442\u043E\u0440\u0438\u0437\u0430\u0446\u0438\u0438", 0).show();
    }
}
