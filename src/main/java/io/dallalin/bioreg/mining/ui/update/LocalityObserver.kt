/*
 * Rebuilds the locality dropdown each time the chosen region's locality list emits. A new
 * LocalityAdapter is stored on the fragment and set on the locality field, and the field gets a
 * click listener over the same list so positions line up. A null list throws.
 */
package io.dallalin.bioreg.mining.ui.update

import androidx.lifecycle.Observer
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.data.adapter.LocalityAdapter
import io.dallalin.bioreg.mining.data.entity.Locality

internal class LocalityObserver(val listener: RegionItemClickListener) : Observer<List<Locality>> {
    override fun onChanged(localities: List<Locality>?) {
        listener.observer.fragment.localityAdapter = LocalityAdapter(
            listener.observer.fragment.requireActivity(),
            R.layout.dropdown_itme,
            localities!!
        )
        listener.observer.actLocality.setAdapter(listener.observer.fragment.localityAdapter)
        listener.observer.actLocality.onItemClickListener = LocalityItemClickListener(this, localities)
    }
}
