/*
 * Holds the observable screen state for updating fingerprints: flags for a missing right or left
 * side, whether next and start are shown, the current finger, whether settings are available, and
 * ten separate Fingerprint slots. Each field is a private MutableLiveData, exposed as a read-only
 * LiveData, with a setter that posts into it. Observers get changes on the main thread.
 */
package io.dallalin.bioreg.mining.ui.update

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.dallalin.bioreg.mining.data.entity.FingerType
import io.dallalin.bioreg.mining.data.model.Fingerprint

class UpdateFingerprintsViewModel : ViewModel() {

    /**
     * No field has a value until its setter first posts one, so observers receive nothing before
     * that.
     */
    private val _rightMissing = MutableLiveData<Boolean>()
    private val _leftMissing = MutableLiveData<Boolean>()
    private val _showNext = MutableLiveData<Boolean>()
    private val _showStart = MutableLiveData<Boolean>()
    private val _currentFinger = MutableLiveData<FingerType>()
    /**
     * The ten Fingerprint slots are independent; posting to one leaves the others unchanged.
     */
    private val _lt = MutableLiveData<Fingerprint>()
    private val _li = MutableLiveData<Fingerprint>()
    private val _lm = MutableLiveData<Fingerprint>()
    private val _lr = MutableLiveData<Fingerprint>()
    private val _lp = MutableLiveData<Fingerprint>()
    private val _rt = MutableLiveData<Fingerprint>()
    private val _ri = MutableLiveData<Fingerprint>()
    private val _rm = MutableLiveData<Fingerprint>()
    private val _rr = MutableLiveData<Fingerprint>()
    private val _rp = MutableLiveData<Fingerprint>()
    private val _settingsAvailable = MutableLiveData<Boolean>()

    /**
     * Each getter returns the same backing object typed as LiveData, so only this class can write
     * to it.
     */
    val rightMissing: LiveData<Boolean> get() = _rightMissing
    val leftMissing: LiveData<Boolean> get() = _leftMissing
    val showNext: LiveData<Boolean> get() = _showNext
    val showStart: LiveData<Boolean> get() = _showStart
    val currentFinger: LiveData<FingerType> get() = _currentFinger
    val settingsAvailable: LiveData<Boolean> get() = _settingsAvailable
    val lt: LiveData<Fingerprint> get() = _lt
    val li: LiveData<Fingerprint> get() = _li
    val lm: LiveData<Fingerprint> get() = _lm
    val lr: LiveData<Fingerprint> get() = _lr
    val lp: LiveData<Fingerprint> get() = _lp
    val rt: LiveData<Fingerprint> get() = _rt
    val ri: LiveData<Fingerprint> get() = _ri
    val rm: LiveData<Fingerprint> get() = _rm
    val rr: LiveData<Fingerprint> get() = _rr
    val rp: LiveData<Fingerprint> get() = _rp

    /**
     * postValue can be called from a background thread and delivers later on the main thread;
     * reading the value right after the call still returns the old one, and of two posts made
     * before delivery only the later reaches observers.
     */
    fun rightMissing(missing: Boolean) {
        _rightMissing.postValue(missing)
    }

    fun leftMissing(missing: Boolean) {
        _leftMissing.postValue(missing)
    }

    fun showNext(show: Boolean) {
        _showNext.postValue(show)
    }

    fun showStart(show: Boolean) {
        _showStart.postValue(show)
    }

    /**
     * The nullable argument is posted unchanged.
     */
    fun currentFinger(finger: FingerType?) {
        _currentFinger.postValue(finger)
    }

    fun lt(fp: Fingerprint) {
        _lt.postValue(fp)
    }

    fun li(fp: Fingerprint) {
        _li.postValue(fp)
    }

    fun lm(fp: Fingerprint) {
        _lm.postValue(fp)
    }

    fun lr(fp: Fingerprint) {
        _lr.postValue(fp)
    }

    fun lp(fp: Fingerprint) {
        _lp.postValue(fp)
    }

    fun rt(fp: Fingerprint) {
        _rt.postValue(fp)
    }

    fun ri(fp: Fingerprint) {
        _ri.postValue(fp)
    }

    fun rm(fp: Fingerprint) {
        _rm.postValue(fp)
    }

    fun rr(fp: Fingerprint) {
        _rr.postValue(fp)
    }

    fun rp(fp: Fingerprint) {
        _rp.postValue(fp)
    }

    fun settingsAvailable(available: Boolean) {
        _settingsAvailable.postValue(available)
    }

}
