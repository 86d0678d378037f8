/*
 * Handles a pick in the nationality dropdown: the picked country's demonym is written to
 * currentPerson, which must already be non-null, and the whole Country goes to the view model.
 */
package io.dallalin.bioreg.mining.ui.update

import android.view.View
import android.widget.AdapterView
import io.dallalin.bioreg.mining.data.entity.Country

internal class NationalityItemClickListener(
    val observer: NationalityObserver,
    private val countries: ArrayList<Country>
) :
    AdapterView.OnItemClickListener {
    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        observer.fragment.currentPerson!!.nationality = countries[position].demonym
        observer.fragment.viewModel.setNationality(countries[position])
    }
}
