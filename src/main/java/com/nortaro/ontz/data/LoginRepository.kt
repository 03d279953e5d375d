/*
 * Persists one logged in user in the private "user_storage" shared preferences through the
 * companion property loggedInUser. Each read rebuilds a LoggedInUser from the stored keys, and a
 * missing id means nobody is logged in. Assigning null wipes the file, which is all logout does,
 * and isLoggedIn just reads the property, so it reaches into preferences on every call.
 */
package com.nortaro.ontz.data

import android.content.Context
import com.nortaro.ontz.MyApp
import com.nortaro.ontz.data.model.LoggedInUser

/**
 * Keeps the logged in user in the "user_storage" shared preferences.
 */

class LoginRepository() {

    companion object{

        fun isLoggedIn(): Boolean {
            return loggedInUser != null
        }

        var loggedInUser: LoggedInUser?
            get() {
                val sp = MyApp.getAppContext().getSharedPreferences("user_storage", Context.MODE_PRIVATE)
                // An absent id reads as -1, so a user saved with id -1 would also look logged out.
                if (sp.getInt("id", -1) == -1) return null
                return LoggedInUser(
                    sp.getInt("id", -1),
                    sp.getString("name", "")!!,
                    sp.getString("surname", "")!!,
                    sp.getString("patronymic", "")!!,
                    sp.getString("email", "")!!,
                    sp.getString("token", "")!!,
                    sp.getString("source", "")!!
                )
            }
            set(value) {
                if (value == null) {
                    // Clearing every key also removes id, so the getter returns null afterwards.
                    MyApp.getAppContext().getSharedPreferences("user_storage", Context.MODE_PRIVATE).edit().clear().apply()
                } else {
                    MyApp.getAppContext().getSharedPreferences("user_storage", Context.MODE_PRIVATE).edit()
                        .putString("name", value!!.name)
                        .putString("surname", value!!.surname)
                        .putString("patronymic", value!!.patronymic)
                        .putString("email", value!!.email)
                        .putString("source", value!!.source)
                        .putInt("id", value!!.userId).putString("token", value!!.token)
                        .apply()

                }
            }

        fun logout() {
            loggedInUser = null
        }

    }

}
