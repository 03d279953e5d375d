/*
 * Collects name, surname, patronymic, email and a password with its confirmation, then checks them
 * in that order before submitting five values to the shared Retrofit client's registration call.
 * Each field's inline error is set or cleared as it is checked, and the first failing field ends
 * the submit, so fields after it keep whatever error they had before. The progress bar appears
 * only after every check passes and is hidden in both callbacks. A response carrying an error
 * object spreads the server's first message for each field onto the matching inputs. A clean
 * success shows a toast and closes the screen.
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
import com.nortaro.tvhd.R
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegistrationActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setTitle("Регистрация")
    setContentView(R.layout.activity_registration)

    findViewById<Button>(id.registration)
      .setOnClickListener {
        submitRegistration()
      }
  }


  private fun submitRegistration() {
    // Validation stops at the first invalid field
    val name = findViewById<EditText>(id.name).let {
      val value = it.text?.toString() ?: ""

      if (value.isBlank()) {
        it.error = "Имя не должно быть пустым"
        // Because let is inline, this return leaves submitRegistration itself, not just the
        // lambda, so no later field is checked.
        return
      } else {
        it.error = null
      }

      value
    }

    val surname = findViewById<EditText>(id.surname).let {
      val value = it.text?.toString() ?: ""

      if (value.isBlank()) {
        it.error = "Фамилия не должна быть пустой"
        return
      } else {
        it.error = null
      }

      value
    }

    val patronymic = findViewById<EditText>(id.patronymic).let {
      val value = it.text?.toString() ?: ""

      if (value.isBlank()) {
        it.error = "Отчество не должно быть пустым"
        return
      } else {
        it.error = null
      }

      value
    }

    val email = findViewById<EditText>(id.email).let {
      val value = it.text?.toString() ?: ""

      // A blank value fails at once; anything else must fully match the platform email pattern.
      if (value.isBlank() || !Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
        it.error = "Введите корректный Email"
        return
      } else {
        it.error = null
      }

      value
    }


    val password = findViewById<EditText>(id.password).let {
      val value = it.text?.toString() ?: ""

      // Values of 7 or fewer characters are rejected, so "abcdefg" fails and "abcdefgh" passes; a
      // blank value fails whatever its length.
      if (value.isBlank() || value.length <= 7) {
        it.error = "Пароль должен быть больше 7 символов"
        return
      } else {
        it.error = null
      }

      value
    }

    findViewById<EditText>(id.password_repeat).apply {
      with(text?.toString() ?: "") {
        // The comparison is exact, including case and whitespace, and the repeated value itself is
        // never sent to the server.
        if (this != password) {
          error = "Пароли должны совпадать"
          return
        } else {
          error = null
        }
      }
    }

    findViewById<ProgressBar>(id.loading).visibility = View.VISIBLE

    // The arguments are positional, so this order must follow the registration method's parameter
    // list.
    RetrofitFactory.getInstance()
      .registration(
        email,
        name,
        surname,
        patronymic,
        password
      )
      .enqueue(object : Callback<JsonElement> {
        override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
          // Hiding the spinner comes first so it disappears whichever branch below runs, including
          // the exception path.
          findViewById<ProgressBar>(id.loading).visibility = View.GONE

          try {
            response.body().let {
              if (response.isSuccessful && it != null) {
                if (it is JsonObject && it.has("error")) {
                  // Field errors come as arrays of messages; the first one is shown
                  findViewById<EditText>(id.email).error =
                    it.getAsJsonObject("error").get("email")?.asJsonArray?.let { arr ->
                      if (arr.size() > 0) arr[0]?.asString else null
                    }


                  // Each input is reassigned here, so a field that is absent from the server's
                  // error object gets null and loses any message it showed before.
                  findViewById<EditText>(id.password).error =
                    it.getAsJsonObject("error").get("password")?.asJsonArray?.let { arr ->
                      if (arr.size() > 0) arr[0]?.asString else null
                    }

                  findViewById<EditText>(id.name).error =
                    it.getAsJsonObject("error").get("name")?.asJsonArray?.let { arr ->
                      if (arr.size() > 0) arr[0]?.asString else null
                    }

                  findViewById<EditText>(id.surname).error =
                    it.getAsJsonObject("error").get("surname")?.asJsonArray?.let { arr ->
                      if (arr.size() > 0) arr[0]?.asString else null
                    }

                  findViewById<EditText>(id.patronymic).error =
                    it.getAsJsonObject("error").get("patronymic")?.asJsonArray?.let { arr ->
                      if (arr.size() > 0) arr[0]?.asString else null
                    }
                } else {
                  Toast
                    .makeText(
                      this@RegistrationActivity,
                      "На ваш email отправлено письмо с активацией аккаунта. Не нашли его? Пожалуйста, проверьте папку \"Спам\".",
                      Toast.LENGTH_SHORT
                    )
                    .show()

                  // No result code is set before closing, unlike the recovery screen.
                  finish()
                }
              } else {
                // This covers a non-2xx status as well as a successful status with an empty body.
                Toast
                  .makeText(
                    this@RegistrationActivity,
                    "Ошибка при получении ответа",
                    Toast.LENGTH_SHORT
                  )
                  .show()
              }
            }
          } catch (t: Throwable) {
            // Parsing failures end up here, for example an error value that is not an object or a
            // field entry that is not an array, and the exception text is shown.
            Toast
              .makeText(
                this@RegistrationActivity,
                t.message ?: t.toString(),
                Toast.LENGTH_SHORT
              )
              .show()
          }
        }

        // Network or conversion failures land here, and a throwable with no message hides the
        // spinner without showing anything.
        override fun onFailure(call: Call<JsonElement>, t: Throwable?) {
          findViewById<ProgressBar>(id.loading).visibility = View.GONE

          t?.message?.let {
            Toast.makeText(
              this@RegistrationActivity,
              it,
              Toast.LENGTH_SHORT
            )
              .show()
          }
        }
      })
  }
}
