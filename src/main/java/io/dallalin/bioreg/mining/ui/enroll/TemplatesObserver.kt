/*
 * Stores each observed list of template types on the fragment, then sets the fragment's
 * currentTemplateType from returnTemplateType, which is called only after the new list is
 * assigned.
 */
package io.dallalin.bioreg.mining.ui.enroll

import androidx.lifecycle.Observer

import io.dallalin.bioreg.mining.data.entity.TemplateType

import java.util.ArrayList

internal class TemplatesObserver(private val fragment: EnrollFingerprintsFragment
) : Observer<ArrayList<TemplateType>> {
    override fun onChanged(it: ArrayList<TemplateType>) {
        fragment.templateTypes = it
        fragment.currentTemplateType = fragment.returnTemplateType()
    }
}
