/*
 * Keeps the logged-in user in a private shared-preferences file, so it outlives the process and
 * has no in-memory copy. The companion property's getter rebuilds the user from the stored keys on
 * every read. Its setter either writes every field or wipes the file. Logout and the login check
 * both go through that property.
 */
package com.nortaro.onto.data

import android.content.Context
import com.nortaro.onto.MyApp
import com.nortaro.onto.data.model.LoggedInUser

class LoginRepository {

    companion object {
        /**
         * Goes through the setter, which wipes every stored key.
         */
        fun logout() {
            loggedInUser = null
        }

        // Stored in shared preferences; an absent id means nobody is logged in
        var loggedInUser: LoggedInUser?
            get() {
                val sharedPreferences =
                    MyApp.getAppContext().getSharedPreferences("user_storage", Context.MODE_PRIVATE)

                // Only the id decides whether a user exists: a stored -1 or an absent id reads as
                // logged out. Any other id yields a user, with missing strings read as empty.
                val user = if (sharedPreferences.getInt("id", -1) == -1) null
                else
                    LoggedInUser(
                        sharedPreferences.getInt("id", -1),
                        sharedPreferences.getString("name", "")!!,
                        sharedPreferences.getString("surname", "")!!,
                        sharedPreferences.getString("patronymic", "")!!,
                        sharedPreferences.getString("email", "")!!,
                        sharedPreferences.getString("token", "")!!,
                        sharedPreferences.getString("source", "")!!
                    )
                return user
            }
            set(user) {

                // Null clears the whole file, not just the id, so the next read returns null.
                if (user == null) MyApp.getAppContext().getSharedPreferences("user_storage", Context.MODE_PRIVATE).edit().clear().apply()
                else MyApp.getAppContext().getSharedPreferences("user_storage", Context.MODE_PRIVATE).edit()
                    .putString("name", user.name)
                    .putString("surname", user.surname)
                    .putString("patronymic", user.patronymic)
                    .putString("email", user.email)
                    .putString("source", user.source)
                    .putInt("id", user.userId)
                    .putString("token", user.token)
                    .apply()
            }

        /**
         * Each call rebuilds a full user from preferences just to test for null.
         */
        fun isLoggedIn(): Boolean {
            return loggedInUser != null
        }

    }


}
