/*
 * Collects an email address for password recovery and checks it locally against the platform email
 * pattern. Only then does it show the loading spinner and enqueue the recover request, handing the
 * reply to RecoverRestoreCallback, which hides the spinner and finishes this screen on success.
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

class RecoverActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Восстановить пароль"
        setContentView(R.layout.activity_recover)
        findViewById<Button>(R.id.restore)!!.setOnClickListener {
            val emailEditText = findViewById<EditText>(R.id.email)!!
            val email = emailEditText.text?.toString() ?: ""
            // Blank text or text that fails the pattern marks the field and stops the click; a
            // valid value clears any earlier error.
            if (email.isBlank() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailEditText.error = "Введите корректный Email"
                return@setOnClickListener
            } else {
                emailEditText.error = null
            }
            findViewById<ProgressBar>(R.id.loading)!!.visibility = View.VISIBLE
            RetrofitFactory.getInstance().recover(email).enqueue(
                RecoverRestoreCallback(
                    this
                )
            )
        }
    }
}
