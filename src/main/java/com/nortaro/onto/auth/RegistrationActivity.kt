/*
 * Validates the registration form one field at a time, in screen order. Only when every check
 * passes does it show the spinner and enqueue a registration request, whose reply
 * RegistrationCallback handles. Each check marks the first failing field with an error and returns
 * from the click handler, so one click reports at most one problem, while fields checked before it
 * have their errors cleared.
 */
package com.nortaro.onto.auth

import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.nortaro.onto.R
import com.nortaro.onto.api.RetrofitFactory

class RegistrationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Регистрация"
        setContentView(R.layout.activity_registration)
        findViewById<Button>(R.id.registration)!!.setOnClickListener {
            val nameEditText = findViewById<EditText>(R.id.name)!!
            val name = nameEditText.text?.toString() ?: ""
            // Whitespace-only input counts as blank, so a name made of spaces is rejected.
            if (name.isBlank()) {
                nameEditText.error = "Имя не должно быть пустым"
                return@setOnClickListener
            } else {
                nameEditText.error = null
            }

            val surnameEditText = findViewById<EditText>(R.id.surname)!!
            val surname = surnameEditText.text?.toString() ?: ""
            if (surname.isBlank()) {
                surnameEditText.error = "Фамилия не должна быть пустой"
                return@setOnClickListener
            } else {
                surnameEditText.error = null
            }

            val patronymicEditText = findViewById<EditText>(R.id.patronymic)!!
            val patronymic = patronymicEditText.text?.toString() ?: ""
            if (patronymic.isBlank()) {
                patronymicEditText.error = "Отчество не должно быть пустым"
                return@setOnClickListener
            } else {
                patronymicEditText.error = null
            }

            val emailEditText = findViewById<EditText>(R.id.email)!!
            val email = emailEditText.text?.toString() ?: ""
            // An empty field fails the blank test, and text without a dot-separated domain, such
            // as a@b, fails the pattern.
            if (email.isBlank() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailEditText.error = "Введите корректный Email"
                return@setOnClickListener
            } else {
                emailEditText.error = null
            }

            val passwordEditText = findViewById<EditText>(R.id.password)!!
            val password = passwordEditText.text?.toString() ?: ""
            // Requires at least 8 characters: a 7-character password has length 7, 7 <= 7 holds,
            // and it is rejected, while 8 characters pass; 8 spaces are still rejected by isBlank.
            if (password.isBlank() || password.length <= 7) {
                passwordEditText.error = "Пароль должен быть больше 7 символов"
                return@setOnClickListener
            } else {
                passwordEditText.error = null
            }

            val passwordRepeatEditText = findViewById<EditText>(R.id.password_repeat)!!
            val passwordRepeat = passwordRepeatEditText.text?.toString() ?: ""
            // The comparison is exact, so differing case or a trailing space counts as a mismatch;
            // it runs only after the password itself was accepted.
            if (passwordRepeat != password) {
                passwordRepeatEditText.error = "Пароли должны совпадать"
                return@setOnClickListener
            } else {
                passwordRepeatEditText.error = null
            }

            // The spinner stays visible until RegistrationCallback hides it in either of its
            // methods.
            findViewById<ProgressBar>(R.id.loading)!!.visibility = View.VISIBLE
            RetrofitFactory.getInstance()
                .registration(email, name, surname, patronymic, password)
                .enqueue(RegistrationCallback(this))
        }
    }
}
