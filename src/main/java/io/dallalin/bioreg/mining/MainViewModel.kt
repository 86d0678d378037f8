/*
 * Holds state shared across the app's screens as LiveData: network operations, current user,
 * navigation controller, location, scanner and scan type, language, lookup lists, database,
 * progress, and error or message events. Each private MutableLiveData is exposed through a
 * read-only LiveData field, and its matching setter is the only way to change it. Every setter
 * uses postValue, so it can be called from any thread, and observers receive the value later on
 * the main thread. Several posts before that dispatch collapse into the last one, and reading a
 * field's value right after calling a setter may still return the old value.
 */
package io.dallalin.bioreg.mining

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.navigation.NavController
import io.dallalin.bioreg.mining.data.MainDB
import io.dallalin.bioreg.mining.data.entity.Country
import io.dallalin.bioreg.mining.data.entity.FingerType
import io.dallalin.bioreg.mining.data.entity.Locality
import io.dallalin.bioreg.mining.data.entity.Location
import io.dallalin.bioreg.mining.data.entity.Region
import io.dallalin.bioreg.mining.data.entity.TemplateType
import io.dallalin.bioreg.mining.data.model.StatusMessage
import io.dallalin.bioreg.mining.data.model.StatusProgress
import io.dallalin.bioreg.mining.language.Language
import io.dallalin.bioreg.mining.main.FPScanner
import io.dallalin.bioreg.mining.main.NetworkOps

class MainViewModel : ViewModel() {

    /**
     * Backing fields stay private so writers must go through the setters below; the public fields
     * further down refer to the same objects, typed as LiveData so callers cannot set them.
     */
    private val _mainNetOps = MutableLiveData<NetworkOps>()
    private val _mainUser = MutableLiveData<String>()
    private val _mainController = MutableLiveData<NavController>()
    private val _location = MutableLiveData<Location>()
    private val _progress = MutableLiveData<StatusProgress>()
    private val _scanner = MutableLiveData<FPScanner>()
    private val _scantype = MutableLiveData<String>()
    private val _logError = MutableLiveData<Exception>()
    private val _toastError = MutableLiveData<Exception>()
    private val _showError = MutableLiveData<Exception>()
    private val _showMessage = MutableLiveData<StatusMessage>()
    private val _language = MutableLiveData<Language>()
    private val _templates = MutableLiveData<ArrayList<TemplateType>>()
    private val _fingerTypes = MutableLiveData<ArrayList<FingerType>>()
    private val _countries = MutableLiveData<ArrayList<Country>>()
    private val _regions = MutableLiveData<ArrayList<Region>>()
    private val _localities = MutableLiveData<ArrayList<Locality>>()
    private val _mainDb = MutableLiveData<MainDB>()

    /**
     * A new observer is handed the latest value held here as soon as it becomes active, so a value
     * posted earlier, such as an error, is delivered again to observers attached afterwards.
     */
    val mainNetOps: LiveData<NetworkOps> = _mainNetOps
    val mainUser: LiveData<String> = _mainUser
    val mainController: LiveData<NavController> = _mainController
    val location: LiveData<Location> = _location
    val progress: LiveData<StatusProgress> = _progress
    val scanner: LiveData<FPScanner> = _scanner
    val scantype :LiveData<String> = _scantype
    val logError: LiveData<Exception> = _logError
    val toastError: LiveData<Exception> = _toastError
    val showError: LiveData<Exception> = _showError
    val showMessage: LiveData<StatusMessage> = _showMessage
    val language: LiveData<Language> = _language
    val templates: LiveData<ArrayList<TemplateType>> = _templates
    val fingerTypes: LiveData<ArrayList<FingerType>> = _fingerTypes
    val countries: LiveData<ArrayList<Country>> = _countries
    val regions: LiveData<ArrayList<Region>> = _regions
    val localities: LiveData<ArrayList<Locality>> = _localities
    val mainDb: LiveData<MainDB> = _mainDb

    fun setMainNetOps(netops: NetworkOps) {
        _mainNetOps.postValue(netops)
    }

    fun setMainUser(user: String) {
        _mainUser.postValue(user)
    }

    fun setMainController(controller: NavController) {
        _mainController.postValue(controller)
    }

    fun setLocation(input: Location) {
        _location.postValue(input)
    }

    fun setProgress(progress: StatusProgress) {
        _progress.postValue(progress)
    }

    fun setScanner(scanner: FPScanner) {
        _scanner.postValue(scanner)
    }

    fun setScanType(type: String) {
        _scantype.postValue(type)
    }

    /**
     * The three error streams differ only in which observers listen to them; each holds one
     * Exception, and a new one replaces the last.
     */
    fun logError(error: Exception) {
        _logError.postValue(error)
    }

    fun toastError(error: Exception) {
        _toastError.postValue(error)
    }

    fun showError(error: Exception) {
        _showError.postValue(error)
    }

    fun showMessage(message: StatusMessage) {
        _showMessage.postValue(message)
    }

    fun language(value: Language) {
        _language.postValue(value)
    }

    fun templates(temps: ArrayList<TemplateType>) {
        _templates.postValue(temps)
    }

    fun fingerTypes(fingers: ArrayList<FingerType>) {
        _fingerTypes.postValue(fingers)
    }

    fun countries(value: ArrayList<Country>) {
        _countries.postValue(value)
    }

    fun regions(value: ArrayList<Region>) {
        _regions.postValue(value)
    }

    fun localities(value: ArrayList<Locality>) {
        _localities.postValue(value)
    }

    /**
     * Posting the database here only stores the reference; observers get it on the main thread
     * after this call returns.
     */
    fun mainDb(db: MainDB)
    {
        _mainDb.postValue(db)
    }
}
