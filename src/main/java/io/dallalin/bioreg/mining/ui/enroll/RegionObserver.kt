/*
 * Fills the region dropdown and chains the district dropdown to it. Picking a region stores its
 * name and id on the fragment, sends the name to the view model, clears any district, and loads
 * that region's localities into the district dropdown. Picking a district then stores its name and
 * locality id the same way. The locality query is kept between clicks so each new region replaces
 * the previous observation instead of adding to it.
 */
package io.dallalin.bioreg.mining.ui.enroll

import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.data.adapter.LocalityAdapter
import io.dallalin.bioreg.mining.data.adapter.RegionAdapter
import io.dallalin.bioreg.mining.data.entity.Locality
import io.dallalin.bioreg.mining.data.entity.Region

class RegionObserver (private val fragment: EnrollBiodataFragment, private val actRegions: AutoCompleteTextView, private val actLocality: AutoCompleteTextView) :
    Observer<List<Region>> {
    /**
     * The locality query of the latest region click, null until the first click; kept only so the
     * next click can detach its observers.
     */
    private var localityQuery: LiveData<List<Locality>>? = null
    override fun onChanged(regions: List<Region>) {
        // Rebuilt on every region list change; the click listener below captures this same list,
        // so positions index the adapter's data.
        fragment.regionsAdapter = RegionAdapter(fragment.requireActivity(), R.layout.dropdown_itme, regions)
        actRegions.setAdapter(fragment.regionsAdapter)
        actRegions.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                Log.e(Common.SYSTAG, "Selected Region: ${regions[position].region}")
                fragment.region = regions[position].region
                fragment.regionId = regions[position].id
                fragment.viewModel.setRegion(regions[position].region)
                // A district of the last region no longer applies; one of this region is picked.
                actLocality.setText("", false)
                fragment.viewModel.setDistrict("")

                // The locality list is observed with viewLifecycleOwner, so updates stop when the
                // fragment's view is destroyed; each region click stops the last click's
                // observation and starts a new one.
                localityQuery?.removeObservers(fragment.viewLifecycleOwner)
                // A fresh query for the picked region's id; for example, picking a second region
                // drops the first region's locality updates before this one is observed.
                localityQuery = fragment.localityViewModel.searchByRegionId(regions[position].id)
                // Assigned just above, so the !! never meets null here.
                localityQuery!!.observe(fragment.viewLifecycleOwner, object : Observer<List<Locality>> {
                    override fun onChanged(localities: List<Locality>) {
                        // Each change to the locality list rebuilds the adapter and re-registers
                        // the click listener, so a clicked position always indexes the list the
                        // adapter holds.
                        fragment.localityAdapter = LocalityAdapter(fragment.requireActivity(), R.layout.dropdown_itme, localities)
                        actLocality.setAdapter(fragment.localityAdapter)
                        actLocality.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                // The district keeps its localityId, while the region above keeps
                                // its id field.
                                Log.e(Common.SYSTAG, "Selected District: ${localities[position].locality}")
                                fragment.locality = localities[position].locality
                                fragment.localityId = localities[position].localityId
                                fragment.viewModel.setDistrict(localities[position].locality)
                            }
                        })
                    }
                })

            }
        })
    }

}
