/*
 * Holds the photo-enrolment screen's state as read-only LiveData backed by private mutable copies:
 * a file string, a text string, two visibility flags, a canvas centre and a picture rectangle.
 * Callers push values through the setters, and the UI observes the public properties.
 */
package io.dallalin.bioreg.mining.ui.enroll

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.dallalin.bioreg.mining.data.model.Cams.CanvasCentre
import io.dallalin.bioreg.mining.data.model.Cams.PictureRectangle

class EnrollPhotoViewModel : ViewModel() {

    private var _file = MutableLiveData<String>()
    private var _text = MutableLiveData<String>()
    private var _showCaptureButton = MutableLiveData<Boolean>()
    private var _showNext = MutableLiveData<Boolean>()
    private val _picBox = MutableLiveData<PictureRectangle>()
    private val _centre = MutableLiveData<CanvasCentre>()


    val file : LiveData<String> = _file

    val text: LiveData<String> = _text

    val showCaptureButton: LiveData<Boolean> = _showCaptureButton

    val showNext: LiveData<Boolean> =_showNext

    val centre: LiveData<CanvasCentre> = _centre

    val picBox: LiveData<PictureRectangle> = _picBox



    /**
     * Every setter uses postValue, so it may be called off the main thread. The value reaches
     * observers later, on the main thread, and if several posts happen before then, only the last
     * one is delivered.
     */
    fun setFile(input: String) {
        _file.postValue(input)
    }

    fun setText(input: String) {
        _text.postValue(input)
    }

    fun setShowCaptureButton(input: Boolean) {
        _showCaptureButton.postValue(input)
    }

    fun setShowNext(input: Boolean) {
        _showNext.postValue(input)
    }

    fun centre(value: CanvasCentre) {
        _centre.postValue(value)
    }

    fun picBox(value: PictureRectangle) {
        _picBox.postValue(value)
    }
}
