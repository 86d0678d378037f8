package io.dallalin.bioreg.mining.data

import io.dallalin.bioreg.mining.R

class Language(val selected: String) {
    private val selectedLanguage = selected

    fun TITLE_LOGIN(): Int {
        // Matching is exact and case-sensitive; any other value falls back to the default
        // R.string.login.
        when {
            selected == "kiswahili" -> {
                return R.string.sw_login
            }
            selected == "english" -> {
                return R.string.en_login
            }
            else -> {
                return R.string.login
            }
        }
    }
}
