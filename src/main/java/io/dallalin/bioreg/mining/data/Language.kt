/*
 * Picks the login title's string resource id from the language code given at construction; callers
 * build a Language with the current selection and call TITLE_LOGIN.
 */
package io.dallalin.bioreg.mining.data

import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.R

class Language(val selected: String) {
    fun TITLE_LOGIN(): Int {
        // Matches Common.SWA/Common.ENG ignoring case; any other value falls back to R.string.login.
        when {
            selected.equals(Common.SWA, ignoreCase = true) -> {
                return R.string.sw_login
            }
            selected.equals(Common.ENG, ignoreCase = true) -> {
                return R.string.en_login
            }
            else -> {
                return R.string.login
            }
        }
    }
}
