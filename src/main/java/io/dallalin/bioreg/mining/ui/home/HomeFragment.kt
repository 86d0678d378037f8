/*
 * Builds the home menu: five buttons, each navigating to one destination through a NavController
 * supplied by the activity-scoped MainViewModel. The button labels come from the shared language
 * LiveData and are refreshed whenever it changes. Both observers are bound to the view lifecycle,
 * so they are dropped when the view is destroyed. When the view is recreated, they are attached
 * again and receive the latest values.
 */
package io.dallalin.bioreg.mining.ui.home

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
import io.dallalin.bioreg.mining.language.Language

class HomeFragment : Fragment() {

    private lateinit var homeViewModel: HomeViewModel

    //To the MainActivity's ViewModel
    private lateinit var mainViewModel: MainViewModel

    //MainActivity's controller
    private lateinit var mainController: NavController



    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        homeViewModel =
                ViewModelProvider(this).get(HomeViewModel::class.java)

        // Scoped to the activity, so this is the same MainViewModel instance that other fragments
        // of that activity see.
        mainViewModel = ViewModelProvider(requireActivity())
            .get(MainViewModel::class.java)

        val root = inflater.inflate(R.layout.fragment_home, container, false)

        componentInit(root)

        return root
    }

    /**
     * One listener is shared by all five buttons and dispatches on the clicked view's id. The
     * observer in componentInit must have delivered mainController before any click, or reading
     * the lateinit field throws.
     */
    private val homeClicks = View.OnClickListener {
        when(it.id) {
            R.id.btn_home_enroll -> mainController.navigate(R.id.nav_enroll)
            R.id.btn_home_verify -> mainController.navigate(R.id.nav_verify)
            R.id.btn_home_update -> mainController.navigate(R.id.nav_update)
            R.id.btn_home_offline -> mainController.navigate(R.id.nav_offline)
            R.id.btn_home_metrics -> mainController.navigate(R.id.nav_metrics)
            else -> {}
        }
    }

    private fun componentInit(mainView: View) {

        val btnEnroll: MaterialButton = mainView.findViewById(R.id.btn_home_enroll)
        val btnVerify: MaterialButton = mainView.findViewById(R.id.btn_home_verify)
        val btnUpdate: MaterialButton = mainView.findViewById(R.id.btn_home_update)
        val btnOffline: MaterialButton = mainView.findViewById(R.id.btn_home_offline)
        val btnMetrics: MaterialButton = mainView.findViewById(R.id.btn_home_metrics)


        // The controller is stored in a field rather than captured, so clicks always use the most
        // recently delivered controller.
        mainViewModel.mainController.observe(viewLifecycleOwner, Observer {
            mainController = it
        })

        // Each Language method returns a string resource id, which is resolved here through the
        // activity.
        mainViewModel.language.observe(viewLifecycleOwner, Observer<Language> {
            btnEnroll.text = requireActivity().getString(it.MENU_ENROLL())
            btnVerify.text = requireActivity().getString(it.MENU_VERIFY())
            btnUpdate.text = requireActivity().getString(it.MENU_UPDATE())
            btnOffline.text = requireActivity().getString(it.MENU_OFFLINE())
            btnMetrics.text = requireActivity().getString(it.MENU_METRICS())
        })

        btnEnroll.setOnClickListener(homeClicks)
        btnVerify.setOnClickListener(homeClicks)
        btnUpdate.setOnClickListener(homeClicks)
        btnOffline.setOnClickListener(homeClicks)
        btnMetrics.setOnClickListener(homeClicks)

    }
}
