/*
 * Screen for editing the logged-in user's name, surname and patronymic. onCreate fills the fields
 * from LoginRepository.loggedInUser and wires the button to update. update validates each field,
 * sends the three values with the user's token through RetrofitFactory, and handles the JSON
 * reply. A reply holding an "error" object shows per-field messages. Any other successful reply
 * replaces the cached user in LoginRepository with a copy holding the new values and closes the
 * screen.
 */
package com.nortaro.tvhd.auth

import android.os.Bundle
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Toast
import android.widget.Toast.LENGTH_SHORT

import androidx.appcompat.app.AppCompatActivity

import com.nortaro.tvhd.api.RetrofitFactory
import com.nortaro.tvhd.data.LoginRepository
import com.nortaro.tvhd.data.model.LoggedInUser
import com.nortaro.tvhd.databinding.ActivityEditProfileBinding
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditProfileActivity : AppCompatActivity() {
    private var binding: ActivityEditProfileBinding? = null
    private var loggedInUser: LoggedInUser? = null

    /**
     * Validation stops at the first blank field and marks only that one; the return inside let
     * exits update itself, so no request is sent.
     */
    private fun update() {
        val name = binding?.name?.let {
            val text = it.text?.toString() ?: ""
            if (text.isBlank()) {
                it.error = "Имя не должно быть пустым"
                return
            }
            it.error = null
            text
        }

        val surname = binding?.surname?.let {
            val text = it.text?.toString() ?: ""
            if (text.isBlank()) {
                it.error = "Фамилия не должна быть пустой"
                return
            }
            it.error = null
            text
        }

        val patronymic = binding?.patronymic?.let {
            val text = it.text?.toString() ?: ""
            if (text.isBlank()) {
                it.error = "Отчество не должно быть пустым"
                return
            }
            it.error = null
            text
        }

        // The spinner shown here is hidden again in both onResponse and onFailure.
        binding?.loading?.visibility = VISIBLE

        val call = RetrofitFactory.instance.update(
            LoginRepository.loggedInUser?.token,
            name, surname, patronymic
        )

        call.enqueue(object : Callback<JsonElement> {
            override fun onResponse(
                call: Call<JsonElement>,
                response: Response<JsonElement>
            ) {
                binding?.loading?.visibility = GONE
                try {
                    val body = response.body()
                    if (response.isSuccessful && body != null) {
                        // A successful HTTP status can still carry a server-side validation
                        // failure under "error", so the body is checked before treating the save
                        // as done.
                        if (body is JsonObject && body.has("error")) {
                            when (val e = body["error"]) {
                                is JsonObject -> {
                                    // Each field shows the first message in its array, and has its
                                    // error cleared when the key is missing or the array is empty.
                                    binding?.name?.error = e["name"]?.asJsonArray?.takeIf { it.size() > 0}?.get(0)?.asString
                                    binding?.surname?.error = e["surname"]?.asJsonArray?.takeIf { it.size() > 0}?.get(0)?.asString
                                    binding?.patronymic?.error = e["patronymic"]?.asJsonArray?.takeIf { it.size() > 0}?.get(0)?.asString
                                }
                                null -> {
                                }
                                else -> {
                                    // Any other error shape, such as a plain string, is shown in a
                                    // toast as its raw JSON text.
                                    Toast.makeText(this@EditProfileActivity, e.toString(), LENGTH_SHORT).show()
                                }
                            }
                        } else {
                            // The cached user gets the values just sent, so later reads of
                            // LoginRepository see the new names.
                            LoginRepository.loggedInUser?.let {
                                LoginRepository.loggedInUser = it.copy(
                                    name = name ?: it.name,
                                    surname = surname ?: it.surname,
                                    patronymic = patronymic ?: it.patronymic
                                )
                            }
                            Toast.makeText(
                                this@EditProfileActivity,
                                "Профиль изменен",
                                LENGTH_SHORT
                            ).show()
                            finish()
                        }
                    } else {
                        Toast.makeText(
                            this@EditProfileActivity,
                            "Ошибка при получении ответа",
                            LENGTH_SHORT
                        ).show()
                    }
                } catch (e: Throwable) {
                    // This catches failures while reading the JSON, for example asJsonArray on a
                    // non-array value or asString on a non-string, so a malformed reply shows a
                    // toast instead of crashing.
                    Toast.makeText(
                        this@EditProfileActivity,
                        e.message ?: e.toString(),
                        LENGTH_SHORT
                    ).show()
                }
            }

            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                binding?.loading?.visibility = GONE
                // When the failure has no message, the elvis return leaves the callback, so no
                // toast appears and the screen stays open.
                Toast.makeText(
                    this@EditProfileActivity,
                    t?.message ?: return,
                    LENGTH_SHORT
                ).show()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditProfileBinding.inflate(layoutInflater)
        title = "Профиль"
        setContentView(binding!!.root)
        // With no logged-in user the activity finishes, but the rest of onCreate still runs with
        // loggedInUser null.
        loggedInUser = LoginRepository.loggedInUser ?: run {
            finish()
            null
        }
        binding?.name?.setText(loggedInUser?.name)
        binding?.surname?.setText(loggedInUser?.surname)
        binding?.patronymic?.setText(loggedInUser?.patronymic)
        binding?.update?.setOnClickListener { update() }
    }
}
