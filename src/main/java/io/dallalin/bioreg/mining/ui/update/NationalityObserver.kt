/*
 * Fills the nationality dropdown whenever the country list emits. Each emission replaces the
 * fragment's countriesAdapter and the field's click listener, both built from that same list, so
 * click positions are read against the list being shown. A null list throws.
 */
package io.dallalin.bioreg.mining.ui.update

import android.widget.AutoCompleteTextView
import androidx.lifecycle.Observer
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.data.adapter.CountryAdapter
import io.dallalin.bioreg.mining.data.entity.Country

internal class NationalityObserver(
    val fragment: UpdateBiodataFragment,
    private val actNationality: AutoCompleteTextView
) : Observer<ArrayList<Country>> {
    override fun onChanged(countries: ArrayList<Country>?) {
        fragment.countriesAdapter = CountryAdapter(
            fragment.requireActivity(),
            R.layout.dropdown_itme,
            countries!!
        )
        actNationality.setAdapter(fragment.countriesAdapter)
        actNationality.onItemClickListener = NationalityItemClickListener(this, countries)
    }
}
