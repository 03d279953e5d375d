package com.nortaro.ontz.data.model

/**
 * Data class that captures user information for logged in users retrieved from LoginRepository
 */
data class LoggedInUser(
    val userId: Int,
    val name: String,
    val surname: String,
    val patronymic: String,
    val email: String,
    val token: String,
    val source: String
)
