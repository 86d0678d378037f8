/*
 * Empty ViewModel that OfflineFragment creates per fragment and passes to PeopleAdapter.
 */
package io.dallalin.bioreg.mining.ui.offline

import androidx.lifecycle.ViewModel

class OfflineViewModel : ViewModel() {

}
