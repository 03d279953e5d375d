/*
 * Turns the reply to the password-recovery request into feedback on the activity that sent it.
 * Both callbacks first hide the spinner. Transport failures and unusable replies become toasts,
 * and a JSON object with an error member becomes a field error or a toast. Any other body counts
 * as success and closes the activity.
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

class RecoverRestoreCallback(private val recoverActivity: RecoverActivity) : Callback<JsonElement> {
    override fun onFailure(call: Call<JsonElement>?, t: Throwable?) {
        recoverActivity.findViewById<ProgressBar>(R.id.loading)!!.visibility = View.GONE
        t?.message?.let { Toast.makeText(recoverActivity, it, Toast.LENGTH_SHORT).show() }
    }

    override fun onResponse(call: Call<JsonElement>?, response: Response<JsonElement>) {
        recoverActivity.findViewById<ProgressBar>(R.id.loading)!!.visibility = View.GONE
        try {
            val body = response.body()
            // A status outside the successful range or an empty body is treated as a failed
            // request, whatever it contains.
            if (!response.isSuccessful || body == null) {
                Toast.makeText(recoverActivity, "Ошибка при получении ответа", Toast.LENGTH_SHORT)
                    .show()
                return
            }
            if (body is JsonObject && body.has("error")) {
                when (val error = body.get("error")) {
                    is JsonObject -> {
                        // Shows the first message of error.email, or null to clear the field when
                        // that list is missing or empty; a non-array value makes asJsonArray
                        // throw, and the catch below turns that into a toast.
                        recoverActivity.findViewById<EditText>(R.id.email)!!.error =
                            error.get("email")?.asJsonArray?.takeIf { it.size() > 0 }
                                ?.get(0)?.asString
                    }
                    else -> {
                        if (error != null) {
                            Toast.makeText(
                                recoverActivity,
                                error.toString(),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            } else {
                Toast.makeText(
                    recoverActivity,
                    "Ссылка для восстановления пароля отправлена вам на почту",
                    Toast.LENGTH_SHORT
                ).show()
                // The launching activity receives 200 as its result code.
                recoverActivity.setResult(200)
                recoverActivity.finish()
            }
        } catch (e: Throwable) {
            Toast.makeText(recoverActivity, e.message ?: e.toString(), Toast.LENGTH_SHORT)
                .show()
        }
    }
}
