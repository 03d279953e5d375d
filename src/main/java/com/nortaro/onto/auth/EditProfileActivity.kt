/*
 * Lets the signed-in user edit their name, surname and patronymic and sends the change to the
 * server. onCreate fills the three fields from LoginRepository.loggedInUser, and the update button
 * calls update(), which checks each field and then starts an asynchronous Retrofit call. The reply
 * arrives in one of two callbacks: onFailure for network errors, or onResponse, which either shows
 * server errors on the fields or stores a changed copy of the user and closes the screen. The
 * loading spinner is shown before the call and hidden in both callbacks.
 */
package com.nortaro.onto.auth

import android.os.Bundle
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
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditProfileActivity : AppCompatActivity() {
    /**
     * Snapshot of the session user taken in onCreate, used only to fill the fields; the request
     * token is read again from LoginRepository at send time.
     */
    private var user: LoggedInUser? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Профиль"
        setContentView(R.layout.activity_edit_profile)
        user = LoginRepository.loggedInUser
        // finish() only asks for the activity to close, so the lines below still run; the safe
        // calls then give null text to the fields.
        if (user == null) {
            finish()
        }
        findViewById<EditText>(R.id.name).setText(user?.name)
        findViewById<EditText>(R.id.surname).setText(user?.surname)
        findViewById<EditText>(R.id.patronymic).setText(user?.patronymic)
        findViewById<Button>(R.id.update).setOnClickListener { update() }
    }

    /**
     * Checks the fields in order and stops at the first blank one, so with name "Ivan" and surname
     * "  " only the surname error is set, patronymic is not checked and no request is sent.
     */
    private fun update() {
        val nameEdit = findViewById<EditText>(R.id.name)
        val name = nameEdit.text?.toString() ?: ""
        // A field's error is cleared once it passes, so marks from an earlier attempt do not stay
        // on screen.
        if (name.isBlank()) {
            nameEdit.error = "Имя не должно быть пустым"
            return
        } else nameEdit.error = null
        val surnameEdit = findViewById<EditText>(R.id.surname)
        val surname = surnameEdit.text?.toString() ?: ""
        if (surname.isBlank()) {
            surnameEdit.error = "Фамилия не должна быть пустой"
            return
        } else surnameEdit.error = null
        val patronymicEdit = findViewById<EditText>(R.id.patronymic)
        val patronymic = patronymicEdit.text?.toString() ?: ""
        if (patronymic.isBlank()) {
            patronymicEdit.error = "Отчество не должно быть пустым"
            return
        } else patronymicEdit.error = null
        // The spinner stays visible until one of the callbacks below hides it.
        findViewById<ProgressBar>(R.id.loading)
            .visibility = View.VISIBLE
        val token = LoginRepository.loggedInUser?.token
        RetrofitFactory
            .getInstance()
            .update(token, name, surname, patronymic)
            .enqueue(object : Callback<JsonElement?> {
                // Network or conversion failure: the toast is shown only when the Throwable has a
                // message.
                override fun onFailure(call: Call<JsonElement?>?, t: Throwable?) {
                    findViewById<ProgressBar>(R.id.loading)
                        .visibility = View.GONE
                    t?.message?.run {
                        Toast.makeText(
                            this@EditProfileActivity,
                            this,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onResponse(
                    call: Call<JsonElement?>?,
                    response: Response<JsonElement?>
                ) {
                    findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
                    try {
                        val `object` = response.body()
                        // A non-2xx status or an empty body ends up here, before any JSON is read.
                        if (!response.isSuccessful || null == `object`) {
                            Toast.makeText(
                                this@EditProfileActivity,
                                "Ошибка при получении ответа",
                                Toast.LENGTH_SHORT
                            ).show()
                            return
                        }
                        // Any reply object with an "error" key counts as rejected, whatever the
                        // HTTP status.
                        if (`object` is JsonObject && `object`.has("error")) {
                            val error = `object`["error"]
                            // Per-field errors are read as arrays and the first entry is shown.
                            // With {"error":{"surname":["required"]}} the surname field shows
                            // "required" and the name and patronymic errors are set to null. A
                            // value that is not an array makes asJsonArray throw, which the catch
                            // below turns into a toast.
                            if (error is JsonObject) {
                                val nameErrorEdit = findViewById<EditText>(R.id.name)
                                nameErrorEdit.error =
                                    error["name"]?.asJsonArray?.takeIf { it.size() > 0 }?.get(0)?.asString
                                val surnameErrorEdit = findViewById<EditText>(R.id.surname)
                                surnameErrorEdit.error =
                                    error["surname"]?.asJsonArray?.takeIf { it.size() > 0 }?.get(0)?.asString
                                val patronymicErrorEdit =
                                    findViewById<EditText>(R.id.patronymic)
                                patronymicErrorEdit.error =
                                    error["patronymic"]?.asJsonArray?.takeIf { it.size() > 0 }?.get(0)?.asString
                            } else if (error != null) {
                                // A non-object error such as a JSON string is shown in its JSON
                                // text form, so a string keeps its quotes.
                                Toast.makeText(
                                    this@EditProfileActivity,
                                    error.toString(),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            // The stored user is replaced with a copy holding the values just
                            // sent; the token and other fields carry over. If nobody is logged in
                            // by now, nothing is stored.
                            LoginRepository.loggedInUser?.let {
                                LoginRepository.loggedInUser =
                                    it.copy(name = name, surname = surname, patronymic = patronymic)
                            }
                            Toast.makeText(
                                this@EditProfileActivity,
                                "Профиль изменен",
                                Toast.LENGTH_SHORT
                            )
                                .show()
                            // Closing the screen lets the previous screen read the updated user
                            // from LoginRepository.
                            finish()
                        }
                    } catch (t: Throwable) {
                        // Catches JSON shape errors thrown while parsing the reply, so a malformed
                        // reply leaves the screen open with a message.
                        Toast.makeText(
                            this@EditProfileActivity,
                            t.message ?: t.toString(),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
    }
}
