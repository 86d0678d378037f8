/*
 * Holds the state of a biodata enrollment form as LiveData, one private MutableLiveData per field
 * with a read-only LiveData view of the same object. Each setter posts a new value and each getter
 * returns the view, so the screen observes one object per field while writes can come from any
 * thread. Nothing is validated, combined or derived here; every field changes independently. The
 * showNext Boolean suits NextButtonObserver in this package, which maps true to a visible button
 * and false to an invisible one.
 */
package io.dallalin.bioreg.mining.ui.enroll

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class EnrollBiodataViewModel: ViewModel() {

    /**
     * Exposed only through isMale(), since the matching read-only property is private.
     */
    private val _isMale = MutableLiveData<Boolean>()
    private val _showNext = MutableLiveData<Boolean>()

    /**
     * Created with no initial value, so value reads null and observers are not called until the
     * first set call's post is delivered.
     */
    private val _fname = MutableLiveData<String>()
    /**
     * Declared var but must not be reassigned, because the read-only view below captured this
     * object at construction and would keep observing the old one.
     */
    private var _mname = MutableLiveData<String>()
    private var _sname = MutableLiveData<String>()
    private var _sex = MutableLiveData<String>()
    private var _dob = MutableLiveData<String>()
    private var _pob = MutableLiveData<String>()
    private var _nationality = MutableLiveData<String>()

    private var _idpass = MutableLiveData<String>()

    private var _kinname = MutableLiveData<String>()
    private var _kinphone = MutableLiveData<String>()
    private var _occupation = MutableLiveData<String>()

    private var _license = MutableLiveData<String>()
    private var _tin = MutableLiveData<String>()
    private var _phone = MutableLiveData<String>()

    private var _district = MutableLiveData<String>()
    private var _postcode = MutableLiveData<String>()
    private var _region = MutableLiveData<String>()

    private var _address = MutableLiveData<String>()
    private var _email = MutableLiveData<String>()


    /**
     * Kept private; callers reach this flag through the isMale() function instead.
     */
    private val isMale: LiveData<Boolean> = _isMale
    internal val showNext: LiveData<Boolean> = _showNext

    internal val fname: LiveData<String> = _fname
    internal val mname: LiveData<String> = _mname
    internal val sname: LiveData<String> = _sname
    internal val sex: LiveData<String> = _sex
    internal val dob: LiveData<String> = _dob
    internal val pob: LiveData<String> = _pob
    internal val nationality: LiveData<String> = _nationality

    internal val idpass: LiveData<String> = _idpass

    internal val kinname: LiveData<String> = _kinname
    internal val kinphone: LiveData<String> = _kinphone
    internal val occupation: LiveData<String> = _occupation

    internal val license: LiveData<String> = _license
    internal val tin: LiveData<String> = _tin
    internal val phone: LiveData<String> = _phone

    internal val district: LiveData<String> = _district
    internal val postcode: LiveData<String> = _postcode
    internal val region: LiveData<String> = _region

    internal val address: LiveData<String> = _address
    internal val email: LiveData<String> = _email



    /**
     * postValue hands the value to the main thread later, so reading value right after this call
     * may still return the previous one, and several posts before dispatch leave only the last.
     */
    fun setIsMale(sex: Boolean) {
        _isMale.postValue(sex)
    }

    /**
     * Observers such as NextButtonObserver see true as visible and false as invisible.
     */
    fun setShowNext(show: Boolean) {
        _showNext.postValue(show)
    }

    /**
     * Stored as given: an empty or untrimmed string is posted unchanged.
     */
    fun setFName(input:String) {
        _fname.postValue(input)
    }

    fun setMName(input:String) {
        _mname.postValue(input)
    }

    fun setSName(input:String) {
        _sname.postValue(input)
    }

    fun setSex(input:String) {
        _sex.postValue(input)
    }

    fun setDob(input:String) {
        _dob.postValue(input)
    }

    fun setPob(input:String) {
        _pob.postValue(input)
    }

    fun setNationality(input:String) {
        _nationality.postValue(input)
    }

    fun setIDPass(input:String) {
        _idpass.postValue(input)
    }

    fun setKinName(input:String) {
        _kinname.postValue(input)
    }

    fun setKinPhone(input:String) {
        _kinphone.postValue(input)
    }

    fun setOccupation(input:String) {
        _occupation.postValue(input)
    }

    fun setLicense(input:String) {
        _license.postValue(input)
    }

    fun setTin(input:String) {
        _tin.postValue(input)
    }

    fun setPhone(input:String) {
        _phone.postValue(input)
    }

    fun setDistrict(input:String) {
        _district.postValue(input)
    }

    fun setPostCode(input:String) {
        _postcode.postValue(input)
    }

    fun setRegion(input:String) {
        _region.postValue(input)
    }

    fun setAddress(input:String) {
        _address.postValue(input)
    }

    fun setEmail(input:String) {
        _email.postValue(input)
    }

    /**
     * The Kotlin function and the private property can share this name because a private property
     * gets no generated getter.
     */
    fun isMale() : LiveData<Boolean> {
        return isMale
    }

    /**
     * Internal properties get a module-mangled JVM getter, so this function and the internal
     * showNext property do not clash.
     */
    fun getShowNext() : LiveData<Boolean> {
        return showNext
    }

    fun getFname() : LiveData<String> {
        return fname
    }

    fun getMname() : LiveData<String> {
        return mname
    }

    fun getSname() : LiveData<String> {
        return sname
    }

    fun getSex() : LiveData<String> {
        return sex
    }

    fun getDob() : LiveData<String> {
        return dob
    }


    fun getPob() : LiveData<String> {
        return pob
    }


    fun getNationality() : LiveData<String> {
        return nationality
    }

    fun getIdpass() : LiveData<String> {
        return idpass
    }

    fun getKinname() : LiveData<String> {
        return kinname
    }

    fun getKinphone() : LiveData<String> {
        return kinphone
    }

    fun getOccupation() : LiveData<String> {
        return occupation
    }

    fun getLicense() : LiveData<String> {
        return license
    }

    fun getTin() : LiveData<String> {
        return tin
    }

    fun getPhone() : LiveData<String> {
        return phone
    }

    fun getDistrict() : LiveData<String> {
        return district
    }

    fun getPostcode() : LiveData<String> {
        return postcode
    }

    fun getRegion() : LiveData<String> {
        return region
    }

    fun getAddress() : LiveData<String> {
        return address
    }

    fun getEmail() : LiveData<String> {
        // Returns the same object as the email property, so observers attached through either see
        // the same posts.
        return email
    }

}
