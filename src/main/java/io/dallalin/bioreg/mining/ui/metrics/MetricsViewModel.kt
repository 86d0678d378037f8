/*
 * Empty ViewModel that MetricsFragment obtains with fragment scope. It holds no state.
 */
package io.dallalin.bioreg.mining.ui.metrics

import androidx.lifecycle.ViewModel

class MetricsViewModel : ViewModel() {

}
