/*
 * Signs a user in with email and password, then stores the session in LoginRepository. auth()
 * checks the email format and that a password is given, then sends an asynchronous Retrofit
 * request. onResponse tells a server error object apart from a success reply. On success it builds
 * a LoggedInUser from the reply and sets result code 200 before closing, so the caller can tell a
 * completed login apart from a cancelled one.
 */
package com.nortaro.onto.auth

import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.nortaro.onto.R
import com.nortaro.onto.api.RetrofitFactory
import com.nortaro.onto.data.LoginRepository
import com.nortaro.onto.data.model.LoggedInUser
import com.nortaro.onto.extension.getAny
import com.nortaro.onto.extension.getOrNull
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        title = "Войти с помощью Email"
        findViewById<Button>(R.id.login).setOnClickListener { auth() }
    }

    /**
     * Shows the spinner only after both checks pass; a failed check leaves it hidden and sends
     * nothing.
     */
    private fun auth() {
        val emailEdit = findViewById<EditText>(R.id.email)
        val email = emailEdit.text?.toString()?: ""
        // The email must match Android's EMAIL_ADDRESS pattern, so "user@" is rejected here
        // without a request.
        if (email.isBlank() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailEdit.error = "Введите корректный Email"
            return
        } else {
            emailEdit.error = null
        }
        val passwordEdit = findViewById<EditText>(R.id.password)
        val password = passwordEdit.text?.toString() ?: ""
        if (password.isBlank()) {
            passwordEdit.error = "Введите пароль"
            return
        } else passwordEdit.error = null
        findViewById<ProgressBar>(R.id.loading)
            .visibility = View.VISIBLE
        RetrofitFactory.getInstance().auth(email, password).enqueue(object : Callback<JsonElement?> {
            // The spinner is hidden on every path; a failure with no message shows no toast.
            override fun onFailure(call: Call<JsonElement?>?, t: Throwable?) {
                findViewById<ProgressBar>(R.id.loading)
                    .visibility = View.GONE
                t?.message?.run {
                    Toast.makeText(
                        this@LoginActivity,
                        this,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onResponse(call: Call<JsonElement?>?, response: Response<JsonElement?>) {
                findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
                try {
                    val `object` = response.body()
                    // Non-2xx replies and empty bodies get one generic toast and do not reach the
                    // JSON handling.
                    if (!response.isSuccessful || null == `object`) {
                        Toast.makeText(
                            this@LoginActivity,
                            "Ошибка при получении ответа",
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    if (`object` is JsonObject && `object`.has("error")) {
                        val error = `object`["error"]
                        // getAny is given the email, password and user_name keys. The first entry
                        // of the array it returns is shown if it is not blank. Otherwise no
                        // message appears and the user stays on the form.
                        if (error is JsonObject) {
                            val any = error.getAny("email", "password", "user_name")
                            any?.asJsonArray?.getOrNull(0)?.asString?.takeIf { it.isNotBlank() }
                                ?.run {
                                    Toast.makeText(
                                        this@LoginActivity,
                                        this,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                        } else if (error != null) {
                            Toast.makeText(
                                this@LoginActivity,
                                error.toString(),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        // A success reply that is not a JSON object stores no user but still shows
                        // the success toast and closes.
                        if (`object` is JsonObject) {
                            val jo = `object`
                            // Every listed key must be present: a missing one yields null and the
                            // accessor throws, which is caught below, so nothing is stored and the
                            // activity stays open. The last argument is always "Web".
                            LoginRepository.loggedInUser = LoggedInUser(
                                jo["id"].asInt,
                                jo["name"].asString,
                                jo["surname"].asString,
                                jo["patronymic"].asString,
                                jo["email"].asString,
                                jo["token"].asString,
                                "Web"
                            )
                        }
                        Toast.makeText(
                            this@LoginActivity,
                            "Вы успешно авторизованы",
                            Toast.LENGTH_SHORT
                        ).show()
                        // Result code 200 is what marks a completed login for the caller.
                        setResult(200)
                        finish()
                    }
                } catch (t: Throwable) {
                    // Shows the exception message, or its class text when the message is null.
                    Toast.makeText(
                        this@LoginActivity,
                        t.message ?: t.toString(),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }
}
