/*
 * Holds the update-biodata form's values as LiveData. Each field is a private MutableLiveData
 * paired with a read-only LiveData view; setters write through postValue and getters hand out only
 * the read-only view. The dropdown click listeners feed setNationality, setRegion and setLocality
 * with the picked entity, while the other setters take plain strings or flags.
 */
package io.dallalin.bioreg.mining.ui.update

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.dallalin.bioreg.mining.data.entity.Country
import io.dallalin.bioreg.mining.data.entity.Locality
import io.dallalin.bioreg.mining.data.entity.Region

class UpdateBiodataViewModel : ViewModel() {
    /**
     * No field gets an initial value, so getValue returns null and observers receive nothing until
     * the matching setter's post is delivered.
     */
    private val _isMale = MutableLiveData<Boolean>()
    private val _showNext = MutableLiveData<Boolean>()
    private val _fname = MutableLiveData<String>()
    /**
     * From here the backing fields are var, yet each read-only view below captured its instance at
     * construction; assigning a new MutableLiveData here would leave the getter returning the old
     * instance.
     */
    private var _mname = MutableLiveData<String>()
    private var _sname = MutableLiveData<String>()
    private var _sex = MutableLiveData<String>()
    private var _dob = MutableLiveData<String>()
    private var _pob = MutableLiveData<String>()
    private var _nationality = MutableLiveData<Country>()
    private var _idpass = MutableLiveData<String>()

    private var _kinname = MutableLiveData<String>()
    private var _kinphone = MutableLiveData<String>()
    private var _occupation = MutableLiveData<String>()
    private var _license = MutableLiveData<String>()
    private var _tin = MutableLiveData<String>()

    private var _phone = MutableLiveData<String>()
    private var _locality = MutableLiveData<Locality>()
    private var _postcode = MutableLiveData<String>()
    private var _region = MutableLiveData<Region>()
    private var _address = MutableLiveData<String>()
    private var _email = MutableLiveData<String>()

    /**
     * These refer to the same objects as the backing fields, so a post through a setter reaches
     * observers of these views.
     */
    private val isMale: LiveData<Boolean> = _isMale
    private val showNext: LiveData<Boolean> = _showNext
    private val fname: LiveData<String> = _fname
    private val mname: LiveData<String> = _mname
    private val sname: LiveData<String> = _sname
    private val sex: LiveData<String> = _sex
    private val dob: LiveData<String> = _dob
    private val pob: LiveData<String> = _pob
    private val nationality: LiveData<Country> = _nationality
    private val idpass: LiveData<String> = _idpass

    private val kinname: LiveData<String> = _kinname
    private val kinphone: LiveData<String> = _kinphone
    private val occupation: LiveData<String> = _occupation
    private val license: LiveData<String> = _license
    private val tin: LiveData<String> = _tin

    private val phone: LiveData<String> = _phone
    private val locality: LiveData<Locality> = _locality
    private val postcode: LiveData<String> = _postcode
    private val region: LiveData<Region> = _region
    private val address: LiveData<String> = _address
    private val email: LiveData<String> = _email

    /**
     * postValue queues the value for the main thread instead of setting it at once: getValue right
     * after still returns the old value, and if several posts land before the main thread runs,
     * observers see only the last. Every setter below behaves the same way.
     */
    fun setIsMale(male: Boolean) {
        _isMale.postValue(male)
    }

    fun setShowNext(show: Boolean) {
        _showNext.postValue(show)
    }

    fun setFName(input: String) {
        _fname.postValue(input)
    }

    fun setMName(input: String) {
        _mname.postValue(input)
    }

    fun setSName(input: String) {
        _sname.postValue(input)
    }

    fun setSex(input: String) {
        _sex.postValue(input)
    }

    fun setDob(input: String) {
        _dob.postValue(input)
    }

    fun setPob(input: String) {
        _pob.postValue(input)
    }

    /**
     * Called by the nationality click listener with the picked Country, after it has written the
     * demonym to currentPerson.
     */
    fun setNationality(input: Country) {
        _nationality.postValue(input)
    }

    fun setIDPass(input: String) {
        _idpass.postValue(input)
    }

    fun setKinName(input: String) {
        _kinname.postValue(input)
    }

    fun setKinPhone(input: String) {
        _kinphone.postValue(input)
    }

    fun setOccupation(input: String) {
        _occupation.postValue(input)
    }

    fun setLicense(input: String) {
        _license.postValue(input)
    }

    fun setTin(input: String) {
        _tin.postValue(input)
    }

    fun setPhone(input: String) {
        _phone.postValue(input)
    }

    /**
     * Called by the locality click listener with the picked entry, after that entry's localityId
     * has been written to currentPerson.
     */
    fun setLocality(input: Locality) {
        _locality.postValue(input)
    }

    fun setPostCode(input: String) {
        _postcode.postValue(input)
    }

    /**
     * Fed by the region click listener, which then starts a fresh locality query for the same
     * region.
     */
    fun setRegion(input: Region) {
        _region.postValue(input)
    }

    fun setAddress(input: String) {
        _address.postValue(input)
    }

    fun setEmail(input: String) {
        _email.postValue(input)
    }

    /**
     * Kotlin lets this function share its name with the private isMale property above.
     */
    fun isMale(): LiveData<Boolean> {
        return isMale
    }

    /**
     * Each getter returns the same LiveData instance on every call, so observing it twice
     * registers two observers on one stream.
     */
    fun getShowNext(): LiveData<Boolean> {
        return showNext
    }

    fun getFname(): LiveData<String> {
        return fname
    }

    fun getMname(): LiveData<String> {
        return mname
    }

    fun getSname(): LiveData<String> {
        return sname
    }

    fun getSex(): LiveData<String> {
        return sex
    }

    fun getDob(): LiveData<String> {
        return dob
    }

    fun getPob(): LiveData<String> {
        return pob
    }

    fun getNationality(): LiveData<Country> {
        return nationality
    }

    fun getIdpass(): LiveData<String> {
        return idpass
    }

    fun getKinname(): LiveData<String> {
        return kinname
    }

    fun getKinphone(): LiveData<String> {
        return kinphone
    }

    fun getOccupation(): LiveData<String> {
        return occupation
    }

    fun getLicense(): LiveData<String> {
        return license
    }

    fun getTin(): LiveData<String> {
        return tin
    }

    fun getPhone(): LiveData<String> {
        return phone
    }

    fun getLocality(): LiveData<Locality> {
        return locality
    }

    fun getPostcode(): LiveData<String> {
        return postcode
    }

    fun getRegion(): LiveData<Region> {
        return region
    }

    fun getAddress(): LiveData<String> {
        return address
    }

    fun getEmail(): LiveData<String> {
        return email
    }
}
