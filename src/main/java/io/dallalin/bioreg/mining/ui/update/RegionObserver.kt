/*
 * Fills the region dropdown when the region list emits, storing a new RegionAdapter on the
 * fragment and attaching a RegionItemClickListener over the same list. It also carries the
 * locality field so the locality observer started from that listener can reach it. A null list
 * throws.
 */
package io.dallalin.bioreg.mining.ui.update

import android.widget.AutoCompleteTextView
import androidx.lifecycle.Observer
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.data.adapter.RegionAdapter
import io.dallalin.bioreg.mining.data.entity.Region

internal class RegionObserver(
    val fragment: UpdateBiodataFragment,
    val actRegion: AutoCompleteTextView,
    val actLocality: AutoCompleteTextView
) : Observer<ArrayList<Region>> {
    override fun onChanged(regions: ArrayList<Region>?) {
        fragment.regionsAdapter = RegionAdapter(
            fragment.requireActivity(),
            R.layout.dropdown_itme,
            regions!!
        )
        actRegion.setAdapter(fragment.regionsAdapter)
        actRegion.onItemClickListener = RegionItemClickListener(this, regions)
    }
}
