/*
 * Keeps three flags for the enrolment flow (next, pay and miner) as LiveData that the UI observes.
 * Each setter posts its flag, so it may be called from any thread and takes effect asynchronously.
 */
package io.dallalin.bioreg.mining.ui.enroll

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class EnrollViewModel : ViewModel() {

    private val _showNext = MutableLiveData<Boolean>()
    private val _showPay = MutableLiveData<Boolean>()
    private val _isMiner = MutableLiveData<Boolean>()

    val showNext: LiveData<Boolean> = _showNext

    val showPay: LiveData<Boolean> = _showPay

    val isMiner: LiveData<Boolean> = _isMiner

    fun setShowNext(show: Boolean){
        _showNext.postValue(show)
    }

    fun setShowPay(show: Boolean) {
        _showPay.postValue(show)
    }


    fun setMiner(miner: Boolean) {
        _isMiner.postValue(miner)
    }

}
