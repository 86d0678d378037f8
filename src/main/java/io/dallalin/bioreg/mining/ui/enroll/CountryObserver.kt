/*
 * Fills the country dropdown each time the country list changes and, when a country is picked,
 * stores that country's demonym as the nationality on both the fragment and its view model.
 */
package io.dallalin.bioreg.mining.ui.enroll

import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import androidx.lifecycle.Observer

import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.data.adapter.CountryAdapter
import io.dallalin.bioreg.mining.data.entity.Country

class CountryObserver (private val fragment: EnrollBiodataFragment, private val actCountries: AutoCompleteTextView) :
    Observer<List<Country>> {
    override fun onChanged(countries: List<Country>) {
        // A new adapter is built on every list change, so the dropdown shows the latest list, and
        // the fragment keeps a reference to it.
        fragment.countriesAdapter = CountryAdapter(fragment.requireActivity(), R.layout.dropdown_itme, countries)
        actCountries.setAdapter(fragment.countriesAdapter)
        // The listener captures this same list, so a clicked position indexes the list the adapter
        // was built from.
        actCountries.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                Log.e(Common.SYSTAG, "Selected Country: ${countries[position].id}")
                fragment.nationality = countries[position].demonym
                fragment.viewModel.setNationality(countries[position].demonym)
            }
        })
    }

}
