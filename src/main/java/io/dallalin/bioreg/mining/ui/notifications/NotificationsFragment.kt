/*
 * Shows the notifications screen. onCreateView takes a NotificationsViewModel scoped to this
 * fragment and the MainViewModel scoped to the activity, inflates fragment_notifications, then
 * lets componentInit wire the buttons. Navigation depends on a NavController pushed through
 * MainViewModel.mainController, which the back button uses to go to nav_home.
 */
package io.dallalin.bioreg.mining.ui.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import com.google.android.material.button.MaterialButton
import io.dallalin.bioreg.mining.MainViewModel
import io.dallalin.bioreg.mining.R

/**
 * [NotificationsFragment] : A simple [Fragment] subclass.
 * Use the [NotificationsFragment.newInstance] factory method to
 * create an instance of this fragment.
 */

class NotificationsFragment : Fragment() {

    private lateinit var viewModel: NotificationsViewModel
    private lateinit var mainViewModel: MainViewModel
    private lateinit var mainController: NavController

    companion object {
        fun newInstance() = NotificationsFragment()
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewModel = ViewModelProvider(this).get(NotificationsViewModel::class.java)
        // Using requireActivity() as the owner returns the activity's existing MainViewModel
        // rather than a new one.
        mainViewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        val mainView = inflater.inflate(R.layout.fragment_notifications, container, false)
        componentInit(mainView)
        return mainView
    }

    private fun componentInit(mainView: View) {
        val btnBack = mainView.findViewById<MaterialButton>(R.id.btn_notification_back)
        val btnFnc = mainView.findViewById<MaterialButton>(R.id.btn_notification_fnc)

        mainViewModel.mainController.observe(viewLifecycleOwner, object: Observer<NavController> {
            override fun onChanged(t: NavController?) {
                // Until this runs, mainController is unset and notificationClicks must not
                // navigate. t!! throws if null is posted.
                mainController = t!!
            }
        })

        btnBack.setOnClickListener(notificationClicks)
        btnFnc.setOnClickListener(notificationClicks)
    }

    /**
     * Initialized at construction, before onCreateView, so it already exists when componentInit
     * attaches it. It dispatches on the clicked view's id.
     */
    private val notificationClicks = object : View.OnClickListener{
        override fun onClick(v: View?) {
            when(v!!.id){
                R.id.btn_notification_back -> mainController.navigate(R.id.nav_home)
            }
        }
    }
}
