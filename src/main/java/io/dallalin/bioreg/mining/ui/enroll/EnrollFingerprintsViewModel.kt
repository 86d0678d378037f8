/*
 * Holds the observable state of a fingerprint enrollment screen. This covers flags for a missing
 * right or left hand, visibility of the next and start controls, whether settings are available,
 * the finger being captured, and one captured Fingerprint for each of ten slots. Each value sits
 * in a private MutableLiveData, is exposed read-only as LiveData, and is written only through its
 * same-named setter, which calls postValue. The class checks nothing across fields, so callers
 * decide the order and consistency of updates.
 */
package io.dallalin.bioreg.mining.ui.enroll

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.dallalin.bioreg.mining.data.entity.FingerType
import io.dallalin.bioreg.mining.data.model.Fingerprint

class EnrollFingerprintsViewModel : ViewModel() {
    /**
     * Until its setter first runs, each LiveData holds no value, so observers get no callback and
     * reading value returns null.
     */
    private val _rightMissing = MutableLiveData<Boolean>()
    private val _leftMissing = MutableLiveData<Boolean>()
    private val _showNext = MutableLiveData<Boolean>()
    private val _showStart = MutableLiveData<Boolean>()
    private val _currentFinger = MutableLiveData<FingerType>()
    val rightMissing: LiveData<Boolean> = _rightMissing
    val leftMissing: LiveData<Boolean> = _leftMissing
    val showNext: LiveData<Boolean> = _showNext
    val showStart: LiveData<Boolean> = _showStart
    val currentFinger: LiveData<FingerType> = _currentFinger

    private val _settingsAvailable = MutableLiveData<Boolean>()
    val settingsAvailable: LiveData<Boolean> = _settingsAvailable

    /**
     * The ten fingerprint slots below share one pattern, and their setters take Fingerprint?, so
     * passing null clears a slot and observers can receive null despite the non-null declared
     * type.
     */
    private val _lt = MutableLiveData<Fingerprint>()
    val lt: LiveData<Fingerprint> = _lt
    /**
     * postValue hands the write to the main thread, so reading lt.value right after this call may
     * still return the old fingerprint; if several posts land before dispatch, only the last one
     * reaches observers.
     */
    fun lt(fp: Fingerprint?) {
        _lt.postValue(fp)
    }

    private val _li = MutableLiveData<Fingerprint>()
    val li: LiveData<Fingerprint> = _li
    fun li(fp: Fingerprint?) {
        _li.postValue(fp)
    }

    private val _lm = MutableLiveData<Fingerprint>()
    val lm: LiveData<Fingerprint> = _lm
    fun lm(fp: Fingerprint?) {
        _lm.postValue(fp)
    }

    private val _lr = MutableLiveData<Fingerprint>()
    val lr: LiveData<Fingerprint> = _lr
    fun lr(fp: Fingerprint?) {
        _lr.postValue(fp)
    }

    private val _lp = MutableLiveData<Fingerprint>()
    val lp: LiveData<Fingerprint> = _lp
    fun lp(fp: Fingerprint?) {
        _lp.postValue(fp)
    }

    private val _rt = MutableLiveData<Fingerprint>()
    val rt: LiveData<Fingerprint> = _rt
    fun rt(fp: Fingerprint?) {
        _rt.postValue(fp)
    }

    private val _ri = MutableLiveData<Fingerprint>()
    val ri: LiveData<Fingerprint> = _ri
    fun ri(fp: Fingerprint?) {
        _ri.postValue(fp)
    }

    private val _rm = MutableLiveData<Fingerprint>()
    val rm: LiveData<Fingerprint> = _rm
    fun rm(fp: Fingerprint?) {
        _rm.postValue(fp)
    }

    private val _rr = MutableLiveData<Fingerprint>()
    val rr: LiveData<Fingerprint> = _rr
    fun rr(fp: Fingerprint?) {
        _rr.postValue(fp)
    }

    private val _rp = MutableLiveData<Fingerprint>()
    val rp: LiveData<Fingerprint> = _rp
    fun rp(fp: Fingerprint?) {
        _rp.postValue(fp)
    }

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
     * A null finger is accepted and passed on, so observers of currentFinger must handle null.
     */
    fun currentFinger(finger: FingerType?) {
        _currentFinger.postValue(finger)
    }

    fun settingsAvailable(available: Boolean) {
        _settingsAvailable.postValue(available)
    }
}
