/*
 * Returns a placeholder LoggedInUser wrapped in Result: each login call gets a fresh random UUID
 * and a fixed display name, and any throwable becomes an Error around an IOException.
 */
package io.dallalin.bioreg.mining.data

import io.dallalin.bioreg.mining.data.model.LoggedInUser
import java.io.IOException

/**
 * Class that handles login and returns a placeholder user.
 */
class LoginDataSource {

    fun login(username: String, password: String): Result<LoggedInUser> {
        try {
            val fakeUser = LoggedInUser(java.util.UUID.randomUUID().toString(), "Jane Doe")
            return Result.Success(fakeUser)
        } catch (e: Throwable) {
            return Result.Error(IOException("Error logging in", e))
        }
    }

    fun logout() {
    }
}
