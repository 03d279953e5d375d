/*
 * Validates an email and password on the device, sends them through the shared Retrofit service
 * and reads the reply as a Gson tree. If the reply is an object with an "error" key, the server's
 * message is shown as a toast and the screen stays open. Any other successful reply that is an
 * object is stored through LoginRepository as a LoggedInUser marked "Web". After that, the
 * activity finishes with result 200. The binding is created in onCreate before the login button
 * can call auth.
 */
package com.nortaro.tvhd.auth

import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.nortaro.tvhd.api.RetrofitFactory
import com.nortaro.tvhd.data.LoginRepository
import com.nortaro.tvhd.data.model.LoggedInUser
import com.nortaro.tvhd.databinding.ActivityLoginBinding
import com.nortaro.tvhd.extension.getAny
import com.nortaro.tvhd.extension.getOrNull
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {

    /**
     * Set once in onCreate; later code uses safe calls on it.
     */
    private var binding: ActivityLoginBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        title = "Войти с помощью Email"

        binding?.login?.setOnClickListener {
            auth()
        }
    }

    /**
     * Checks the email first and then the password; the first field that fails shows an inline
     * error and stops the method, so no request is sent.
     */
    private fun auth() {
        var vEmail: String? = null
        binding?.let {
            it.email.apply {
                vEmail = text?.toString().orEmpty()
                // A valid value clears any error left on the field by an earlier attempt.
                if (!vEmail!!.isBlank() && Patterns.EMAIL_ADDRESS.matcher(vEmail!!).matches())
                    error = null else {
                    error = "Введите корректный Email"
                    // This is a non-local return from auth, because let and apply are inline
                    // functions.
                    return
                }
            }
        }

        var vPass: String? = null
        binding?.let {
            it.password.apply {
                vPass = text?.toString().orEmpty()
                if (vPass!!.isNotBlank())
                    error = null else {
                    error = "Введите пароль"
                    return
                }
            }
        }

        // Both callbacks hide the loading view first, so it never stays visible after the request
        // ends, whatever the outcome.
        binding?.loading?.visibility = View.VISIBLE
        // With Retrofit on Android, callbacks run on the main thread, so they can touch views and
        // show toasts directly.
        RetrofitFactory.getInstance().auth(vEmail, vPass).enqueue(object : Callback<Any> {
            override fun onFailure(call: Call<Any>, t: Throwable) {
                binding?.loading?.visibility = View.GONE
                t.message?.let { Toast.makeText(this@LoginActivity, it, Toast.LENGTH_SHORT).show() }
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                binding?.loading?.visibility = View.GONE
                try {
                    // If the converter produced something other than a JsonElement, this cast
                    // throws, and the catch below reports it.
                    val body = (response.body() as JsonElement?)
                    if (response.isSuccessful && body != null) {
                        // A body with an "error" key is treated as a failure even when the HTTP
                        // status is 2xx.
                        if (body is JsonObject && body.has("error")) {
                            body.get("error").let {
                                if (it is JsonObject) {
                                    // Only the first entry of the returned array is shown; for
                                    // example, ["Taken", "Other"] shows a toast with "Taken". A
                                    // missing, empty or blank result shows nothing.
                                    it.getAny("email", "password", "user_name")?.asJsonArray
                                        ?.getOrNull(0)?.asString?.takeIf { it.isNotBlank() }
                                        ?.let {
                                            Toast.makeText(this@LoginActivity, it, Toast.LENGTH_SHORT).show()
                                        }
                                } else if (it != null) {
                                    // toString gives the element's JSON text.
                                    Toast.makeText(this@LoginActivity, it.toString(), Toast.LENGTH_SHORT).show()
                                }
                            }
                        } else {
                            if (body is JsonObject) {
                                // If any of these fields is missing, get returns null and the
                                // accessor throws; the catch then shows the message, no user is
                                // stored and the screen stays open.
                                LoginRepository.setLoggedInUser(
                                    LoggedInUser(
                                        body.get("id").asInt,
                                        body.get("name").asString,
                                        body.get("surname").asString,
                                        body.get("patronymic").asString,
                                        body.get("email").asString,
                                        body.get("token").asString,
                                        "Web"
                                    )
                                )
                            }
                            Toast.makeText(this@LoginActivity, "Вы успешно авторизованы", Toast.LENGTH_SHORT).show()
                            // The caller receives 200 as the result code.
                            setResult(200)
                            finish()
                        }
                    } else {
                        // Reached when the HTTP status is not 2xx or the body is null.
                        Toast.makeText(this@LoginActivity, "Ошибка при получении ответа", Toast.LENGTH_SHORT).show()
                    }
                } catch (err: Throwable) {
                    // If the throwable has no message, its toString is shown instead.
                    Toast.makeText(this@LoginActivity, err.message ?: err.toString(), Toast.LENGTH_SHORT)
                        .show()
                }
            }

        })
    }
}
