package io.dallalin.bioreg.mining.ui.update

import android.view.View
import android.widget.AdapterView
import io.dallalin.bioreg.mining.data.entity.Region

/**
 * Holds the RegionObserver so the locality chain can reach both the fragment and the locality
 * field.
 */
internal class RegionItemClickListener(val observer: RegionObserver, private val regions: ArrayList<Region>) :
    AdapterView.OnItemClickListener {
    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // currentPerson must be set before a region is picked, or this throws. Every pick also
        // starts another observation of the locality query.
        observer.fragment.currentPerson!!.regionId = position
        observer.fragment.viewModel.setRegion(regions[position])
        // Reload the locality dropdown for the chosen region
        observer.fragment.localityViewModel.searchByRegionId(regions[position].id)
            .observe(observer.fragment.viewLifecycleOwner, LocalityObserver(this))
    }
}
