package io.dallalin.bioreg.mining.data.model.async

/**
 * User details post authentication that is exposed to the UI
 */
data class LoggedInUserView(
    val displayName: String
)
