/*
 * Validates an email on the device, posts it to the recover endpoint of the shared Retrofit
 * service and reads the reply as a Gson tree. If the reply is an object with an "error" key, the
 * error is shown either under the email field or as a toast. Any other successful reply shows a
 * confirmation toast and finishes with result 200. The loading view appears before the request and
 * is hidden at the start of both callbacks.
 */
package com.nortaro.tvhd.auth

import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.nortaro.tvhd.api.RetrofitFactory
import com.nortaro.tvhd.databinding.ActivityRecoverBinding
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RecoverActivity : AppCompatActivity() {

    private var binding: ActivityRecoverBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecoverBinding.inflate(layoutInflater)
        title = "Восстановить пароль"
        setContentView(binding!!.root)

        binding?.restore?.setOnClickListener {
            restore()
        }
    }

    /**
     * Validation uses the same rule as login; the return inside apply leaves restore before any
     * request is sent.
     */
    private fun restore() {
        var vEmail: String? = null
        binding?.let {
            it.email.apply {
                vEmail = text?.toString().orEmpty()
                if (!vEmail!!.isBlank() && Patterns.EMAIL_ADDRESS.matcher(vEmail!!).matches())
                    error = null else {
                    error = "Введите корректный Email"
                    return
                }
            }
        }

        binding?.loading?.visibility = View.VISIBLE
        RetrofitFactory.getInstance().recover(vEmail).enqueue(object : Callback<Any> {
            override fun onFailure(call: Call<Any>, t: Throwable) {
                binding?.loading?.visibility = View.GONE
                t.message?.let { Toast.makeText(this@RecoverActivity, it, Toast.LENGTH_SHORT).show() }
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                binding?.loading?.visibility = View.GONE
                try {
                    val body = (response.body() as JsonElement?)
                    if (response.isSuccessful && body != null) {
                        if (body is JsonObject && body.has("error")) {
                            body.get("error").let { el ->
                                if (el is JsonObject) {
                                    // The field error is taken from the first message in the
                                    // error's "email" array. For example, {"error":{"email":["Not
                                    // found"]}} shows "Not found" under the field. If "email" is
                                    // absent, the value is null and any existing error is cleared.
                                    binding?.email?.let { view ->
                                        view.error = el.get("email")?.let {
                                            // The size check keeps get(0) from throwing on an
                                            // empty array.
                                            it.asJsonArray?.takeIf { it.size() > 0 }
                                                ?.get(0)?.asString
                                        }
                                    }
                                } else if (el != null)
                                    // toString gives the element's JSON text.
                                    Toast.makeText(this@RecoverActivity, el.toString(), Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            Toast.makeText(
                                this@RecoverActivity,
                                "Ссылка для восстановления пароля отправлена вам на почту",
                                Toast.LENGTH_SHORT
                            ).show()
                            // The caller receives 200 as the result code.
                            setResult(200)
                            finish()
                        }
                    } else {
                        // Reached when the HTTP status is not 2xx or the body is null.
                        Toast.makeText(this@RecoverActivity, "Ошибка при получении ответа", Toast.LENGTH_SHORT).show()
                    }
                } catch (err: Throwable) {
                    // This also catches a failed cast or an "email" value that is not an array,
                    // since asJsonArray throws in that case.
                    Toast.makeText(
                        this@RecoverActivity,
                        err.message ?: err.toString(),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

        })
    }
}
