/*
 * Holds the state of a photo update screen as LiveData. Each private mutable field is written only
 * by its own setter. A UI observes it through a read-only getter to follow file, photo, text,
 * button visibility, a picture rectangle and a canvas centre.
 */
package io.dallalin.bioreg.mining.ui.update

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.dallalin.bioreg.mining.data.model.Cams.CanvasCentre
import io.dallalin.bioreg.mining.data.model.Cams.PictureRectangle
import io.dallalin.bioreg.mining.data.model.Photo

class UpdatePhotoViewModel : ViewModel() {

    /**
     * No field has a starting value, so each LiveData reads null and notifies no observer until
     * its setter first runs.
     */
    private val _file = MutableLiveData<String>()
    private var _photo = MutableLiveData<Photo>()
    private var _text = MutableLiveData<String>()
    private var _showCaptureButton = MutableLiveData<Boolean>()
    private var _showNext = MutableLiveData<Boolean>()
    private val _picBox = MutableLiveData<PictureRectangle>()
    private val _centre = MutableLiveData<CanvasCentre>()

    val file: LiveData<String> get() = _file
    val photo: LiveData<Photo> get() = _photo
    val text: LiveData<String> get() = _text
    val showCaptureButton: LiveData<Boolean> get() = _showCaptureButton
    val showNext: LiveData<Boolean> get() = _showNext
    val centre: LiveData<CanvasCentre> get() = _centre

    val picBox: LiveData<PictureRectangle> get() = _picBox

    /**
     * postValue hands the value to the main thread, so it may be called from any thread. If
     * several posts arrive before the main thread runs, only the last is delivered.
     */
    fun setFile(input: String) {
        _file.postValue(input)
    }

    fun setPhoto(input: Photo) {
        _photo.postValue(input)
    }

    fun setText(input: String) {
        _text.postValue(input)
    }

    fun setShowCaptureButton(input: Boolean) {
        _showCaptureButton.postValue(input)
    }

    public fun setShowNext(value: Boolean) {
        _showNext.postValue(value)
    }
    public fun centre(value: CanvasCentre) {
        _centre.postValue(value)
    }
    public fun picBox(value: PictureRectangle) {
        _picBox.postValue(value)
    }

}
