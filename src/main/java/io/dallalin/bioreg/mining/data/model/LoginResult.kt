package io.dallalin.bioreg.mining.data.model

import io.dallalin.bioreg.mining.data.model.async.LoggedInUserView

/**
 * Authentication result : success (user details) or error message.
 */
data class LoginResult(
    val success: LoggedInUserView? = null,
    val error: Int? = null
)
