/*
 * Copies an area's locality and region into two text views each time the observed area value
 * changes.
 */
package io.dallalin.bioreg.mining.ui.update

import android.widget.TextView
import androidx.lifecycle.Observer
import io.dallalin.bioreg.mining.data.model.Area

internal class AreaObserver(private val txLocality: TextView, private val txRegion: TextView) :
    Observer<Area> {
    override fun onChanged(area: Area) {
        txLocality.text = area.locality
        txRegion.text = area.region
    }
}
