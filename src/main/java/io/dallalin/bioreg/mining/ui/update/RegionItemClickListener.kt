package io.dallalin.bioreg.mining.ui.update

import android.view.View
import android.widget.AdapterView
import androidx.lifecycle.LiveData
import io.dallalin.bioreg.mining.data.entity.Locality
import io.dallalin.bioreg.mining.data.entity.Region

/**
 * Holds the RegionObserver so the locality chain can reach both the fragment and the locality
 * field.
 */
internal class RegionItemClickListener(val observer: RegionObserver, private val regions: ArrayList<Region>) :
    AdapterView.OnItemClickListener {
    private var localityQuery: LiveData<List<Locality>>? = null
    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // currentPerson must be set before a region is picked, or this throws. Every pick stops
        // the last pick's observation of the locality query and starts another.
        observer.fragment.currentPerson!!.regionId = regions[position].id
        observer.fragment.viewModel.setRegion(regions[position])
        // Reload the locality dropdown for the chosen region
        localityQuery?.removeObservers(observer.fragment.viewLifecycleOwner)
        localityQuery = observer.fragment.localityViewModel.searchByRegionId(regions[position].id)
        localityQuery!!.observe(observer.fragment.viewLifecycleOwner, LocalityObserver(this))
    }
}
