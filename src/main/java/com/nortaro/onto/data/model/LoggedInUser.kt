/*
 * Holds one user's identity, session token and source as immutable values.
 */
package com.nortaro.onto.data.model

data class LoggedInUser(
    val userId: Int,
    val name: String,
    val surname: String,
    val patronymic: String,
    val email: String,
    val token: String,
    val source: String
)
