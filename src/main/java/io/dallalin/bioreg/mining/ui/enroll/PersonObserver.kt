/*
 * For a non-null person, stores its person id and a fixed added-by value on the fragment; null
 * leaves both unchanged.
 */
package io.dallalin.bioreg.mining.ui.enroll

import androidx.lifecycle.Observer

import io.dallalin.bioreg.mining.data.entity.Person

internal class PersonObserver(private val fragment: EnrollFingerprintsFragment
) : Observer<Person> {
    override fun onChanged(it: Person?) {
        if (it != null) {
            fragment.addedby = "user01"
            fragment.id = it.personId
        }
    }
}
