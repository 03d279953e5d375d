/*
 * Lets the signed-in user change their name, surname and patronymic. onCreate fills the three
 * inputs from LoginRepository.loggedInUser and wires the update button to saveProfile. saveProfile
 * validates the inputs, sends them with the stored token through RetrofitFactory's update call,
 * and handles the reply asynchronously. A reply with an "error" object puts per-field messages
 * back on the inputs. Any other successful reply updates the shared repository user and closes the
 * screen.
 */
package com.nortaro.ontz.auth

import android.os.Bundle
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
import com.nortaro.tvhd.R

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditProfileActivity : AppCompatActivity() {
    /**
     * Snapshot of the repository user taken in onCreate, used here only to prefill the inputs.
     */
    private var user: LoggedInUser? = null

    /**
     * Each check runs inside run, which is inline, so the return leaves saveProfile itself. The
     * first blank field stops validation and nothing is sent. Example: name "Ivan", surname "  "
     * clears the name error, flags the surname and leaves the patronymic untouched.
     */
    fun saveProfile() {
        val name = findViewById<EditText>(id.name).run {
            val value = text?.toString() ?: ""
            if (value.isNullOrBlank()) {
                setError("Имя не должно быть пустым")
                return
            }
            setError(null)
            value
        }
        val surname = findViewById<EditText>(id.surname).run {
            val value = text?.toString() ?: ""
            if (value.isNullOrBlank()) {
                setError("Фамилия не должна быть пустой")
                return
            }
            setError(null)
            value
        }
        val patronymic = findViewById<EditText>(id.patronymic).run {
            val value = text?.toString() ?: ""
            if (value.isNullOrBlank()) {
                setError("Отчество не должно быть пустым")
                return
            }
            setError(null)
            value
        }

        // The spinner stays visible until one of the two callbacks hides it.
        findViewById<ProgressBar>(id.loading).visibility = View.VISIBLE
        // The token is read from the repository when the request is sent, not from the user field.
        RetrofitFactory.getInstance().update(LoginRepository.loggedInUser?.token, name, surname, patronymic).enqueue(object: Callback<JsonElement> {
            override fun onFailure(call: Call<JsonElement>?, e: Throwable?) {
                findViewById<ProgressBar>(id.loading).visibility = View.GONE
                // A toast appears only if the throwable has a message; otherwise the spinner just
                // disappears.
                e?.message?.let { Toast.makeText(this@EditProfileActivity, it, Toast.LENGTH_SHORT).show() }
            }

            override fun onResponse(call: Call<JsonElement>?, response: Response<JsonElement>) {
                findViewById<ProgressBar>(id.loading).visibility = View.GONE
                try {
                    val body = response.body()
                    if (response.isSuccessful && body != null) {
                        if (body is JsonObject && body.has("error")) {
                            // Each input gets the first string of its array. A missing key or an
                            // empty array gives null, which clears that input's error, so only
                            // fields named in this reply stay marked.
                            findViewById<EditText>(id.name).error = body.getAsJsonObject("error").get("name")?.asJsonArray?.takeIf{ it.size() > 0 }?.get(0)?.asString
                            findViewById<EditText>(id.surname).error = body.getAsJsonObject("error").get("surname")?.asJsonArray?.takeIf{ it.size() > 0 }?.get(0)?.asString
                            findViewById<EditText>(id.patronymic).error = body.getAsJsonObject("error").get("patronymic")?.asJsonArray?.takeIf{ it.size() > 0 }?.get(0)?.asString
                        } else {
                            // copy keeps every other property, such as the id, email and token,
                            // and replaces only the three names with the values that were sent. It
                            // is skipped if the repository user is null by now.
                            LoginRepository.loggedInUser?.let { LoginRepository.loggedInUser = it.copy(name = name, surname = surname, patronymic = patronymic) }
                            Toast.makeText(this@EditProfileActivity, "Профиль изменен", Toast.LENGTH_SHORT).show()
                            finish()
                        }
                    } else {
                        // Reached on a non-2xx status or an empty body.
                        Toast.makeText(this@EditProfileActivity, "Ошибка при получении ответа", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Throwable) {
                    // Parse failures, such as an "error" value that is not an object or a field
                    // value that is not an array, end up here and are shown as a toast.
                    Toast.makeText(this@EditProfileActivity, e.message?:e.toString(), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Профиль"
        setContentView(R.layout.activity_edit_profile)
        user = LoginRepository.loggedInUser
        user ?: finish()
        findViewById<EditText>(id.name).setText(user?.name)
        findViewById<EditText>(id.surname).setText(user?.surname)
        findViewById<EditText>(id.patronymic).setText(user?.patronymic)
        findViewById<Button>(id.update).setOnClickListener {
            saveProfile()
        }
    }
}
