/*
 * Holds no state; it only gives the settings screen a ViewModel.
 */
package io.dallalin.bioreg.mining.ui.settings

import androidx.lifecycle.ViewModel

class SettingsViewModel : ViewModel() {
}
