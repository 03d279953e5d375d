/*
 * Signs a user in with email and password. onCreate wires the login button to attemptLogin, which
 * validates the input, calls RetrofitFactory's auth endpoint and reacts in the callbacks. A reply
 * with an "error" object shows a single toast. A successful JSON-object reply becomes a
 * LoggedInUser stored in LoginRepository, after which the activity hands back result code 200 and
 * finishes. Network failures, bad statuses and parse errors each end in a toast with the spinner
 * hidden.
 */
package com.nortaro.ontz.auth

import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.nortaro.ontz.R.id
import com.nortaro.ontz.api.RetrofitFactory
import com.nortaro.ontz.data.LoginRepository
import com.nortaro.ontz.data.model.LoggedInUser
import com.nortaro.ontz.extension.getOrNull
import com.nortaro.tvhd.R

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {

    /**
     * The same non-local return through inline run is used here. An email that is blank or fails
     * the platform email pattern, such as "user.example", stops the attempt before any request is
     * sent.
     */
    fun attemptLogin() {
        val email = findViewById<EditText>(id.email).run {
            val value = text?.toString() ?: ""
            if (value.isNullOrBlank() || !Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                setError("Введите корректный Email")
                return
            }
            setError(null)
            value
        }
        val password = findViewById<EditText>(id.password).run {
            val value = text?.toString() ?: ""
            if (value.isNullOrBlank()) {
                setError("Введите пароль")
                return
            }
            setError(null)
            value
        }

        findViewById<ProgressBar>(id.loading).visibility = View.VISIBLE
        RetrofitFactory.getInstance().auth(email, password).enqueue(object: Callback<JsonElement> {
            override fun onFailure(call: Call<JsonElement>?, e: Throwable?) {
                findViewById<ProgressBar>(id.loading).visibility = View.GONE
                // A toast appears only if the throwable has a message.
                e?.message?.let { Toast.makeText(this@LoginActivity, it, Toast.LENGTH_SHORT).show() }
            }

            override fun onResponse(call: Call<JsonElement>?, response: Response<JsonElement>) {
                findViewById<ProgressBar>(id.loading).visibility = View.GONE
                try {
                    val body = response.body()
                    if (response.isSuccessful && body != null) {
                        // Only one message is shown. The first non-blank email message wins;
                        // otherwise the first password message is used. If neither exists, no
                        // toast appears and the form stays open.
                        if (body is JsonObject && body.has("error")) {
                            (body.getAsJsonObject("error").get("email")?.asJsonArray?.getOrNull(0)?.asString?.takeIf{ !it.isBlank() } ?:
                                    body.getAsJsonObject("error").get("password")?.asJsonArray?.getOrNull(0)?.asString?.takeIf{ !it.isBlank() })
                                    ?.let { Toast.makeText(this@LoginActivity, it, Toast.LENGTH_SHORT).show() }
                        } else {
                            // A successful body that is not a JSON object stores no user but still
                            // reports success and finishes.
                            if (body is JsonObject)
                                // Each get(...).as* call throws if its key is missing or holds
                                // JSON null. The catch below turns that into a toast, and the
                                // activity stays open.
                                LoginRepository.loggedInUser = LoggedInUser(
                                    body.get("id").asInt,
                                    body.get("name").asString,
                                    body.get("surname").asString,
                                    body.get("patronymic").asString,
                                    body.get("email").asString,
                                    body.get("token").asString,
                                    "Web"
                                )
                            Toast.makeText(this@LoginActivity, "Вы успешно авторизованы", Toast.LENGTH_SHORT).show()
                            // Result code 200 is handed back to the launching activity before it
                            // finishes.
                            setResult(200)
                            finish()
                        }
                    } else {
                        Toast.makeText(this@LoginActivity, "Ошибка при получении ответа", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Throwable) {
                    // Shows the error's message, or its toString when it has no message.
                    Toast.makeText(this@LoginActivity, e.message?:e.toString(), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        title = "Войти с помощью Email"
        findViewById<Button>(id.login).setOnClickListener {
            attemptLogin()
        }
    }

}
