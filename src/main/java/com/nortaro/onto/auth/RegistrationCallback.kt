/*
 * Turns the server's reply to a registration request into feedback on RegistrationActivity, and
 * every path first hides the spinner. Network failures and non-successful or empty replies become
 * toasts. A JSON object carrying an error member is mapped onto the form fields or shown as a
 * toast. Any other body is taken as success, which shows a toast and closes the form.
 */
package com.nortaro.onto.auth

import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import com.nortaro.onto.R
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegistrationCallback(private val registrationActivity: RegistrationActivity) :
    Callback<JsonElement> {
    /**
     * A throwable without a message produces no toast, so the hidden spinner is the only sign of
     * failure.
     */
    override fun onFailure(call: Call<JsonElement>?, t: Throwable?) {
        registrationActivity.findViewById<ProgressBar>(R.id.loading)!!.visibility = View.GONE
        t?.message?.let { Toast.makeText(registrationActivity, it, Toast.LENGTH_SHORT).show() }
    }

    override fun onResponse(call: Call<JsonElement>?, response: Response<JsonElement>) {
        registrationActivity.findViewById<ProgressBar>(R.id.loading)!!.visibility = View.GONE
        try {
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                Toast.makeText(registrationActivity, "Ошибка при получении ответа", Toast.LENGTH_SHORT)
                    .show()
                return
            }
            // A body that is not an object, such as an array, counts as success, since only an
            // object can carry the error member.
            if (body is JsonObject && body.has("error")) {
                when (val error = body.get("error")) {
                    is JsonObject -> {
                        // Each of the five fields gets the first message in its list, so fields
                        // the server did not mention get null and lose errors left from an earlier
                        // reply; for {"email":["taken"]} only the email field shows taken.
                        registrationActivity.findViewById<EditText>(R.id.email)!!.error =
                            error.get("email")?.asJsonArray?.takeIf { it.size() > 0 }
                                ?.get(0)?.asString
                        registrationActivity.findViewById<EditText>(R.id.password)!!.error =
                            error.get("password")?.asJsonArray?.takeIf { it.size() > 0 }
                                ?.get(0)?.asString
                        registrationActivity.findViewById<EditText>(R.id.name)!!.error =
                            error.get("name")?.asJsonArray?.takeIf { it.size() > 0 }
                                ?.get(0)?.asString
                        registrationActivity.findViewById<EditText>(R.id.surname)!!.error =
                            error.get("surname")?.asJsonArray?.takeIf { it.size() > 0 }
                                ?.get(0)?.asString
                        registrationActivity.findViewById<EditText>(R.id.patronymic)!!.error =
                            error.get("patronymic")?.asJsonArray?.takeIf { it.size() > 0 }
                                ?.get(0)?.asString

                    }
                    else -> {
                        // A non-object error is shown as its JSON text, so a string appears in
                        // quotes.
                        if (error != null) {
                            Toast.makeText(
                                registrationActivity,
                                error.toString(),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            } else {
                Toast.makeText(
                    registrationActivity,
                    "На ваш email отправлено письмо с активацией аккаунта. Не нашли его? Пожалуйста, проверьте папку \"Спам\".",
                    Toast.LENGTH_SHORT
                ).show()
                registrationActivity.finish()
            }
        } catch (e: Throwable) {
            // Exceptions thrown while reading the JSON, such as from a non-array field value,
            // become a toast here.
            Toast.makeText(registrationActivity, e.message ?: e.toString(), Toast.LENGTH_SHORT)
                .show()
        }
    }
}
