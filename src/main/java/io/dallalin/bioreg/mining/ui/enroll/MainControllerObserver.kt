/*
 * Keeps the fragment's navigation controller in step with the observed one; FingerClicksListener
 * navigates through it.
 */
package io.dallalin.bioreg.mining.ui.enroll

import androidx.lifecycle.Observer
import androidx.navigation.NavController

internal class MainControllerObserver(private val fragment: EnrollFingerprintsFragment
) : Observer<NavController> {
    override fun onChanged(it: NavController) {
        fragment.mainController = it
    }
}
