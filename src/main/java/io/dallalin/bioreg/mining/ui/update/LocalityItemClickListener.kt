package io.dallalin.bioreg.mining.ui.update

import android.view.View
import android.widget.AdapterView
import io.dallalin.bioreg.mining.data.entity.Locality

internal class LocalityItemClickListener(
    private val localityObserver: LocalityObserver,
    private val localities: List<Locality>
) :
    AdapterView.OnItemClickListener {
    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // currentPerson must be non-null before a locality is picked, or this throws.
        localityObserver.listener.observer.fragment.currentPerson!!.localityId = localities[position].localityId
        // localities is the list behind the current adapter, so position selects the entry that was
        // shown.
        localityObserver.listener.observer.fragment.viewModel.setLocality(localities[position])
    }
}
