/*
 * Lets a user request a password-recovery email by validating the email field on a button click
 * and then sending it through the shared Retrofit client's recover call asynchronously. The
 * progress bar is shown just before the request and hidden in both callbacks, so any completed or
 * failed call clears it. A usable body without an error key shows a confirmation toast, sets
 * result code 200 and closes the screen. An error object instead puts the server's first email
 * message on the field, and other outcomes only show a toast.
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
import com.nortaro.tvhd.R
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RecoverActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setTitle("Восстановить пароль")
    setContentView(R.layout.activity_recover)

    findViewById<Button>(id.restore)
      .setOnClickListener {
        sendRecoveryRequest()
      }
  }

  /**
   * Validation runs before any network work; an invalid address sets an inline error and returns
   * without showing the progress bar or sending anything.
   */
  private fun sendRecoveryRequest() {
    var isValid = true

    findViewById<EditText>(id.email).apply {
      with(text?.toString() ?: "") {
        // A blank string fails the first check; otherwise the whole text must match the platform
        // email pattern, and clearing the error on success removes a message left from an earlier
        // attempt.
        if (this.isBlank() || !Patterns.EMAIL_ADDRESS.matcher(this).matches()) {
          isValid = false
          error = "Введите корректный Email"
        } else {
          error = null
        }
      }
    }

    if (!isValid) return

    findViewById<ProgressBar>(id.loading).visibility = View.VISIBLE

    // The field is read again here, and by this point its text has passed the checks above.
    val email = findViewById<EditText>(id.email).text.toString()
    RetrofitFactory.getInstance()
      .recover(
        email
      )
      .enqueue(object : Callback<JsonElement> {
        override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
          findViewById<ProgressBar>(id.loading).visibility = View.GONE

          try {
            // A 2xx status alone is not enough, because the body must also be non-null, and a JSON
            // object with an error key is handled as a rejection even under a success code.
            response.body().let {
              if (response.isSuccessful && it != null) {
                if (it is JsonObject && it.has("error")) {
                  // Field errors come as arrays of messages; the first one is shown
                  findViewById<EditText>(id.email).error =
                    it.getAsJsonObject("error").get("email")?.asJsonArray?.let { arr ->
                      if (arr.size() > 0) arr[0]?.asString else null
                    }
                } else {
                  Toast
                    .makeText(
                      this@RecoverActivity,
                      "Ссылка для восстановления пароля отправлена вам на почту",
                      Toast.LENGTH_SHORT
                    )
                    .show()

                  setResult(200)
                  finish()
                }
              } else {
                Toast
                  .makeText(
                    this@RecoverActivity,
                    "Ошибка при получении ответа",
                    Toast.LENGTH_SHORT
                  )
                  .show()
              }
            }
          } catch (t: Throwable) {
            // Parsing problems end up here and are shown as a toast, for example an error value
            // that is not an object or an email entry that is not an array.
            Toast
              .makeText(
                this@RecoverActivity,
                t.message ?: t.toString(),
                Toast.LENGTH_SHORT
              )
              .show()
          }
        }

        // Network or conversion failures land here, and a throwable with no message hides the
        // spinner but shows nothing.
        override fun onFailure(call: Call<JsonElement>, t: Throwable?) {
          findViewById<ProgressBar>(id.loading).visibility = View.GONE

          t?.message?.let {
            Toast.makeText(
              this@RecoverActivity,
              it,
              Toast.LENGTH_SHORT
            )
              .show()
          }
        }
      })
  }
}
