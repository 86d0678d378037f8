/*
 * Collects what the enrolment summary screen shows: person, photo, fingers, area, payment request
 * and receipt, a photo string and a submit flag. Each is a LiveData that starts empty, so its
 * observers receive nothing until the matching setter runs. Setters post their values
 * asynchronously, so background work can call them.
 */
package io.dallalin.bioreg.mining.ui.enroll

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.dallalin.bioreg.mining.data.entity.Person
import io.dallalin.bioreg.mining.data.entity.PersonFingers
import io.dallalin.bioreg.mining.data.entity.PersonPhoto
import io.dallalin.bioreg.mining.data.model.Area
import io.dallalin.bioreg.mining.data.model.PaymentReceipt
import io.dallalin.bioreg.mining.data.model.remote.PaymentRequest

class EnrollSummaryViewModel : ViewModel() {

    private val _paymentreceipt = MutableLiveData<PaymentReceipt>()
    private val _paymentrequest = MutableLiveData<PaymentRequest>()
    private val _photo = MutableLiveData<PersonPhoto>()
    private val _person = MutableLiveData<Person>()
    private val _fingers = MutableLiveData<PersonFingers>()
    private val _area = MutableLiveData<Area>()
    private val _showSubmit = MutableLiveData<Boolean>()
    private val _photoString = MutableLiveData<String>()

    val paymentReceipt: LiveData<PaymentReceipt> = _paymentreceipt
    val paymentRequest: LiveData<PaymentRequest> = _paymentrequest
    val photo: LiveData<PersonPhoto> = _photo
    val person: LiveData<Person> = _person
    val fingers: LiveData<PersonFingers> = _fingers
    val area: LiveData<Area> = _area
    val showSubmit: LiveData<Boolean> = _showSubmit
    val photoString: LiveData<String> = _photoString


    /**
     * Accepts null and posts it as is, so observers of paymentReceipt must handle a null receipt.
     */
    fun setPaymentReceipt(request: PaymentReceipt?) {
        _paymentreceipt.postValue(request)
    }

    fun setPaymentRequest(request: PaymentRequest) {
        _paymentrequest.postValue(request)
    }

    fun setPhoto(photo: PersonPhoto) {
        _photo.postValue(photo)
    }

    fun setPerson(person: Person) {
        _person.postValue(person)
    }

    fun setPersonFingers(fingers: PersonFingers) {
        _fingers.postValue(fingers)
    }

    fun setArea(area: Area) {
        _area.postValue(area)
    }

    /**
     * The flag is posted rather than set, so reading showSubmit.value right after this call may
     * still return the previous flag.
     */
    fun showSubmit(show: Boolean) {
        _showSubmit.postValue(show)
    }

    fun photoString(input: String) {
        _photoString.postValue(input)
    }


}
