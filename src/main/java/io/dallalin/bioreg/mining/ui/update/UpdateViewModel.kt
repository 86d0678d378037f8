/*
 * Keeps the state of a person-list screen: two visibility flags, the listed people, one selected
 * entry and a PersonResponse. Each is posted to a private MutableLiveData and read through a
 * LiveData getter.
 */
package io.dallalin.bioreg.mining.ui.update

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.dallalin.bioreg.mining.data.model.PersonLister
import io.dallalin.bioreg.mining.data.model.remote.PersonResponse

class UpdateViewModel : ViewModel() {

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

    /**
     * postValue applies the value on the main thread later, so any thread may call this, and quick
     * repeated calls may deliver only the last value.
     */
    fun showDetails(show: Boolean) {
        _showDetails.postValue(show)
    }

    fun showPeople(show: Boolean) {
        _showPeople.postValue(show)
    }

    /**
     * The same ArrayList reference is stored, so later changes to it reach observed data without a
     * new notification.
     */
    fun people(people: ArrayList<PersonLister>) {
        _people.postValue(people)
    }

    fun person(person: PersonLister) {
        _person.postValue(person)
    }

    fun personResponse(response: PersonResponse) {
        _personResponse.postValue(response)
    }

}
