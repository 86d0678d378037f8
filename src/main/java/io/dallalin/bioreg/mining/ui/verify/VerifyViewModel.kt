/*
 * Mirrors the update list state for a verify screen: visibility flags for details and people, a
 * people list, one chosen PersonLister and a PersonResponse. Each is set by a method that posts to
 * its private MutableLiveData.
 */
package io.dallalin.bioreg.mining.ui.verify

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.dallalin.bioreg.mining.data.model.PersonLister
import io.dallalin.bioreg.mining.data.model.remote.PersonResponse

class VerifyViewModel : ViewModel() {

    /**
     * Until first posted, each LiveData holds null and observers receive no callback.
     */
    private val _showDetails = MutableLiveData<Boolean>()
    private val _showPeople = MutableLiveData<Boolean>()

    private val _people = MutableLiveData<ArrayList<PersonLister>>()
    private val _person = MutableLiveData<PersonLister>()
    private val _personResponse = MutableLiveData<PersonResponse>()

    val showDetails: LiveData<Boolean> get() = _showDetails
    val showPeople: LiveData<Boolean> get() = _showPeople

    val people: LiveData<ArrayList<PersonLister>> get() = _people
    val person: LiveData<PersonLister> get() = _person
    val personResponse: LiveData<PersonResponse> get() = _personResponse

    fun showDetails(show: Boolean) {
        _showDetails.postValue(show)
    }

    /**
     * The list reference itself is posted, so editing that ArrayList later changes observed data
     * with no new dispatch.
     */
    fun setPeople(people: ArrayList<PersonLister>) {
        _people.postValue(people)
    }

    fun showPeople(show: Boolean) {
        _showPeople.postValue(show)
    }

    fun person(person: PersonLister) {
        _person.postValue(person)
    }

    /**
     * Delivery is deferred to the main thread, so personResponse.value may not show this value
     * immediately after the call.
     */
    fun personResponse(response: PersonResponse) {
        _personResponse.postValue(response)
    }



}
