/*
 * Hands the fragment the database instance each time the observed value is set.
 */
package io.dallalin.bioreg.mining.ui.enroll

import androidx.lifecycle.Observer

import io.dallalin.bioreg.mining.data.MainDB

internal class MainDbObserver(private val fragment: EnrollFingerprintsFragment
) : Observer<MainDB> {
    override fun onChanged(it: MainDB) {
        fragment.mainDB = it
    }
}
