/*
 * Holds fingerprint scanner state as LiveData for the UI to observe: power state, the captured
 * fingerprint and its bitmap, an enroll status message, a success flag and an enroll flag. Each
 * private MutableLiveData is exposed only through a read-only LiveData view. Every setter writes
 * with postValue, so scanner callbacks can call the setters from a worker thread while observers
 * receive the values on the main thread.
 */
package io.dallalin.bioreg.mining.data.model.async

import android.graphics.Bitmap

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.dallalin.bioreg.mining.data.model.Fingerprint
import io.dallalin.bioreg.mining.data.model.StatusMessage

class FPScannerViewModel : ViewModel() {

    private val _powerOn = MutableLiveData<Boolean>()
    private val _fingerprint = MutableLiveData<Fingerprint>()
    private val _fpImage = MutableLiveData<Bitmap>()
    private val _enrollStatus = MutableLiveData<StatusMessage>()
    private val _success = MutableLiveData<Boolean>()
    private val _isenroll = MutableLiveData<Boolean>()

    val powerOn: LiveData<Boolean> = _powerOn
    val fingerprint: LiveData<Fingerprint> = _fingerprint
    val fingerprintImage: LiveData<Bitmap> = _fpImage
    val enrollStatus: LiveData<StatusMessage> = _enrollStatus
    val success: LiveData<Boolean> = _success
    val isenroll: LiveData<Boolean> = _isenroll

    /**
     * postValue hands the value to the main thread later, so the getter shows the old value until
     * then, and if two posts arrive before it runs, observers see only the last one.
     */
    fun setPowerOn(value: Boolean) {
        this._powerOn.postValue(value)
    }

    /**
     * A null argument is posted as is, so observers of fingerprint and fingerprintImage can
     * receive null even though the type argument is non-null.
     */
    fun setFingerPrint(value: Fingerprint?) {
        this._fingerprint.postValue(value)
    }

    fun setFingerprintImage(value: Bitmap?) {
        this._fpImage.postValue(value)
    }

    fun setEnrollStatus(value: StatusMessage) {
        this._enrollStatus.postValue(value)
    }

    fun setSuccess(value: Boolean){
        this._success.postValue(value)
    }

    fun setIsEnroll(input: Boolean){
        this._isenroll.postValue(input)
    }
}
