/*
 * Registration screen that checks name, surname, patronymic, email, password and its repeat, then
 * posts them to the server through a Retrofit call. registration reads the binding set up in
 * onCreate. It stops at the first invalid field with an inline error, and otherwise shows the
 * loading view and enqueues the request. The callback hides the loading view, maps a server
 * "error" object back onto the form fields, and closes the screen when the reply carries no error.
 */
package com.nortaro.tvhd.auth

import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.nortaro.tvhd.api.RetrofitFactory
import com.nortaro.tvhd.databinding.ActivityRegistrationBinding
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegistrationActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before the click listener is attached, so it is set before any click
     * can reach registration.
     */
    private var binding: ActivityRegistrationBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val inflated = ActivityRegistrationBinding.inflate(layoutInflater)
        binding = inflated
        title = "Регистрация"
        setContentView(inflated.root)

        binding?.registration?.setOnClickListener {
            registration()
        }
    }

    /**
     * Each check uses return inside an inline let, which leaves registration itself. Fields are
     * therefore validated in order, only the first failing one gets an error, and each passing
     * field has its earlier error cleared.
     */
    private fun registration() {
        val n = binding?.name?.let {
            val text = it.text?.toString().orEmpty()
            if (text.isBlank()) {
                it.error = "Имя не должно быть пустым"
                return
            }
            it.error = null
            text
        }

        val s = binding?.surname?.let {
            val text = it.text?.toString().orEmpty()
            if (text.isBlank()) {
                it.error = "Фамилия не должна быть пустой"
                return
            }
            it.error = null
            text
        }

        val p = binding?.patronymic?.let {
            val text = it.text?.toString().orEmpty()
            if (text.isBlank()) {
                it.error = "Отчество не должно быть пустым"
                return
            }
            it.error = null
            text
        }

        val email = binding?.email?.let {
            val text = it.text?.toString().orEmpty()
            if (text.isBlank() || !Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                it.error = "Введите корректный Email"
                return
            }
            it.error = null
            text
        }


        val password = binding?.password?.let {
            val text = it.text?.toString().orEmpty()
            // A length of seven or less is rejected: "abcdefg" (7) fails and "abcdefgh" (8)
            // passes.
            if (text.isBlank() || text.length <= 7) {
                it.error = "Пароль должен быть больше 7 символов"
                return
            }
            it.error = null
            text
        }

        binding?.passwordRepeat?.let {
            val password_repeat = it.text?.toString().orEmpty()
            // Compared with the password read above, so the request goes out only when both
            // entries are equal.
            if (password_repeat != password) {
                it.error = "Пароли должны совпадать"
                return
            }
            it.error = null
        }


        // Shown just before the request is enqueued and hidden first thing in both callbacks.
        binding?.loading?.visibility = View.VISIBLE

        // Arguments are passed as email, name, surname, patronymic, password.
        RetrofitFactory.getInstance().registration(
            email, n, s, p, password
        ).enqueue(object : Callback<JsonElement> {

            // Reached when no usable HTTP response arrives; a toast appears only if the throwable
            // has a message.
            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                binding?.loading?.visibility = View.GONE
                t.message?.let {
                    Toast.makeText(this@RegistrationActivity, it, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                binding?.loading?.visibility = View.GONE
                try {
                    val json = response.body()
                    // A non-2xx status or an empty body falls through to the generic toast in the
                    // else branch.
                    if (response.isSuccessful && json != null) {
                        // Any body without an "error" key, including non-object JSON, is treated
                        // as a successful registration.
                        if (json is JsonObject && json.has("error")) {
                            // An error that is not an object, such as a string, is shown in a
                            // toast as its JSON text.
                            when (val error = json.get("error")) {
                                is JsonObject -> {
                                    // Each field gets the first message of its array, or null when
                                    // the key is missing or the array is empty, which also clears
                                    // any local error. For example, {"email":["taken"]} marks only
                                    // email. A value that is not an array throws and ends in the
                                    // catch toast.
                                    binding?.email?.error =
                                        error.get("email")?.asJsonArray?.takeIf { it.size() > 0 }?.get(0)?.asString
                                    binding?.password?.error =
                                        error.get("password")?.asJsonArray?.takeIf { it.size() > 0 }?.get(0)?.asString
                                    binding?.name?.error =
                                        error.get("name")?.asJsonArray?.takeIf { it.size() > 0 }?.get(0)?.asString
                                    binding?.surname?.error =
                                        error.get("surname")?.asJsonArray?.takeIf { it.size() > 0 }?.get(0)?.asString
                                    binding?.patronymic?.error =
                                        error.get("patronymic")?.asJsonArray?.takeIf { it.size() > 0 }?.get(0)?.asString
                                }
                                else -> error?.toString()?.let {
                                    Toast.makeText(this@RegistrationActivity, it, Toast.LENGTH_SHORT).show()
                                }
                            }
                        } else {
                            Toast.makeText(
                                this@RegistrationActivity,
                                "На ваш email отправлено письмо с активацией аккаунта. Не нашли его? Пожалуйста, проверьте папку \"Спам\".",
                                Toast.LENGTH_SHORT
                            ).show()
                            // Closes the screen only after a reply without an error.
                            finish()
                        }
                    } else {
                        Toast.makeText(this@RegistrationActivity, "Ошибка при получении ответа", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Throwable) {
                    // Any exception thrown while reading the reply is shown as a toast instead of
                    // propagating.
                    Toast.makeText(this@RegistrationActivity, (e.message ?: e.toString()), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
}
