/*
 * Lists enrolled people stored on the device. onCreateView obtains a fragment-scoped
 * OfflineViewModel and four activity-scoped view models, so person, fingerprint and photo data are
 * shared with the activity. componentInit then observes their getAll() LiveData for as long as the
 * view lives. Each person emission rebuilds the PersonLister list and installs a fresh
 * PeopleAdapter, while fingerprint and photo emissions only replace cached lists. The back button
 * navigates with a NavController received through MainViewModel.
 */
package io.dallalin.bioreg.mining.ui.offline

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.MainViewModel
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.data.adapter.PeopleAdapter
import io.dallalin.bioreg.mining.data.entity.Person
import io.dallalin.bioreg.mining.data.entity.PersonFingers
import io.dallalin.bioreg.mining.data.entity.PersonPhoto
import io.dallalin.bioreg.mining.data.model.PersonLister
import io.dallalin.bioreg.mining.data.model.db.PersonFingersViewModel
import io.dallalin.bioreg.mining.data.model.db.PersonPhotoViewModel
import io.dallalin.bioreg.mining.data.model.db.PersonViewModel
import io.dallalin.bioreg.mining.language.Language

/**
 * [OfflineFragment] : A simple [Fragment] subclass.
 * Use the [OfflineFragment.newInstance] factory method to
 * create an instance of this fragment.
 */

class OfflineFragment : Fragment() {

    private lateinit var viewModel: OfflineViewModel
    private lateinit var mainViewModel: MainViewModel
    private lateinit var peopleViewModel: PersonViewModel
    private lateinit var fingersViewModel: PersonFingersViewModel
    private lateinit var photoViewModel: PersonPhotoViewModel
    private lateinit var mainController: NavController
    private lateinit var language: Language

    private lateinit var rcvPeopleLm: RecyclerView.LayoutManager
    private lateinit var rcvPeopleAdapter: RecyclerView.Adapter<*>

    private lateinit var rcvPeople: RecyclerView

    /**
     * Hold the latest lists from the observers. Each stays unset until its LiveData first emits.
     */
    private lateinit var enrolledPeopleList: ArrayList<Person>
    private lateinit var enrolledFpList: ArrayList<PersonFingers>
    private lateinit var enrolledPicList: ArrayList<PersonPhoto>

    /**
     * Replaced by a new list on every person emission rather than mutated in place.
     */
    private lateinit var peopleList: ArrayList<PersonLister>

    companion object {
        fun newInstance() = OfflineFragment()
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewModel = ViewModelProvider(this).get(OfflineViewModel::class.java)
        mainViewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        // Activity scope gives these the same instances the activity and other fragments use.
        peopleViewModel = ViewModelProvider(requireActivity()).get(PersonViewModel::class.java)
        fingersViewModel = ViewModelProvider(requireActivity()).get(PersonFingersViewModel::class.java)
        photoViewModel = ViewModelProvider(requireActivity()).get(PersonPhotoViewModel::class.java)
        val mainView = inflater.inflate(R.layout.fragment_offline, container, false)
        componentInit(mainView)
        return mainView
    }

    private fun componentInit(mainView: View) {
        // One layout manager is created per view and reused every time the adapter is replaced.
        rcvPeopleLm = LinearLayoutManager(mainView.context)
        rcvPeople = mainView.findViewById(R.id.rcv_offline_people)

        val btnBack = mainView.findViewById<MaterialButton>(R.id.btn_offline_back)
        val btnFnc = mainView.findViewById<MaterialButton>(R.id.btn_offline_fnc)

        mainViewModel.mainController.observe(viewLifecycleOwner, object: Observer<NavController> {
            override fun onChanged(t: NavController?) {
                mainController = t!!
            }
        })

        peopleViewModel.getAll().observe(viewLifecycleOwner, object : Observer<List<Person>>{
            override fun onChanged(t: List<Person>?) {
                // The cast requires a non-null list whose runtime type is ArrayList. Any other
                // List implementation throws ClassCastException, and null throws too.
                enrolledPeopleList = t as ArrayList<Person>

                // Rebuild the display list from the current enrolled people
                peopleList = ArrayList()
                // Builds one PersonLister per Person in emitted order, so three stored people give
                // three rows. Each row is created with false as its last argument.
                for(v in t){
                    peopleList.add(PersonLister(
                        v.personId, v.firstName, v.middleName,
                        v.surName, v.sex, v.occupation, false))
                }

                // A new adapter is built per emission. It gets the display list, both view models,
                // the label "Details" and Common.OFFLINE_ACTION.
                rcvPeopleAdapter = PeopleAdapter(peopleList,viewModel,
                    mainViewModel, "Details", Common.OFFLINE_ACTION)
                // Fixed size lets RecyclerView skip re-measuring itself when adapter contents
                // change.
                rcvPeople.setHasFixedSize(true)
                rcvPeople.layoutManager = rcvPeopleLm
                rcvPeople.adapter = rcvPeopleAdapter
            }
        })

        fingersViewModel.getAll().observe(viewLifecycleOwner, object : Observer<List<PersonFingers>>{
            override fun onChanged(t: List<PersonFingers>?) {
                // The same ArrayList cast requirement as in the person observer applies here and
                // to photos.
                enrolledFpList = t as ArrayList<PersonFingers>
            }
        })

        photoViewModel.getAll().observe(viewLifecycleOwner, object : Observer<List<PersonPhoto>>{
            override fun onChanged(t: List<PersonPhoto>?) {
                enrolledPicList = t as ArrayList<PersonPhoto>
            }
        })


        // Both buttons share offlineClicks, which picks the action by view id.
        btnBack.setOnClickListener(offlineClicks)
        btnFnc.setOnClickListener(offlineClicks)
    }

    private val offlineClicks = object : View.OnClickListener{
        override fun onClick(v: View?) {
            when(v!!.id){
                // Requires mainController to have been delivered already, otherwise the lateinit
                // access throws.
                R.id.btn_offline_back -> mainController.navigate(R.id.nav_home)
            }
        }
    }

}
