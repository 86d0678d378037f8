/*
 * Collects what a summary screen shows: a payment receipt and request, the person, photo, fingers,
 * area, a photo string and whether the submit control is visible. Setters post into private
 * MutableLiveData, and the matching public getters expose each one read-only for observation.
 */
package io.dallalin.bioreg.mining.ui.update

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.dallalin.bioreg.mining.data.entity.Person
import io.dallalin.bioreg.mining.data.entity.PersonFingers
import io.dallalin.bioreg.mining.data.entity.PersonPhoto
import io.dallalin.bioreg.mining.data.model.Area
import io.dallalin.bioreg.mining.data.model.PaymentReceipt
import io.dallalin.bioreg.mining.data.model.remote.PaymentRequest

class UpdateSummaryViewModel : ViewModel() {

    /**
     * Backing fields start empty, so observers see nothing until a matching setter posts a value.
     */
    private val _paymentreceipt = MutableLiveData<PaymentReceipt>()
    private val _paymentrequest = MutableLiveData<PaymentRequest>()
    private val _photo = MutableLiveData<PersonPhoto>()
    private val _person = MutableLiveData<Person>()
    private val _fingers = MutableLiveData<PersonFingers>()
    private val _area = MutableLiveData<Area>()
    private val _showSubmit = MutableLiveData<Boolean>()
    private val _photoString = MutableLiveData<String>()

    public val paymentReceipt: LiveData<PaymentReceipt> get() = _paymentreceipt
    public val paymentRequest: LiveData<PaymentRequest> get() = _paymentrequest
    public val photo: LiveData<PersonPhoto> get() = _photo
    public val person: LiveData<Person> get() = _person
    public val fingers: LiveData<PersonFingers> get() = _fingers
    public val area: LiveData<Area> get() = _area
    public val showSubmit: LiveData<Boolean> get() = _showSubmit
    public val photoString: LiveData<String> get() = _photoString


    /**
     * Like every setter here, this uses postValue, so the value is set on the main thread later.
     * Reading paymentReceipt.value right after the call may still return the old value.
     */
    public fun setPaymentReceipt(request: PaymentReceipt) {
        _paymentreceipt.postValue(request)
    }

    public fun setPaymentRequest(request: PaymentRequest) {
        _paymentrequest.postValue(request)
    }

    public fun setPhoto(photo: PersonPhoto) {
        _photo.postValue(photo)
    }

    public fun setPerson(person: Person) {
        _person.postValue(person)
    }

    public fun setPersonFingers(fingers: PersonFingers) {
        _fingers.postValue(fingers)
    }

    public fun setArea(area: Area) {
        _area.postValue(area)
    }

    /**
     * Posting true and then false quickly from a background thread may leave observers seeing only
     * false, since postValue keeps just the latest pending value.
     */
    public fun showSubmit(show: Boolean) {
        _showSubmit.postValue(show)
    }

    public fun photoString(input: String) {
        _photoString.postValue(input)
    }

}
