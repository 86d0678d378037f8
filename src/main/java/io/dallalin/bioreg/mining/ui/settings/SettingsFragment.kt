/*
 * Shows the settings screen and sends the user to the home destination when its back button is
 * pressed. onCreateView takes a SettingsViewModel scoped to this fragment and the MainViewModel
 * shared through the activity, inflates the layout and passes it to componentInit. That method
 * watches the shared view model for the NavController, keeps it in mainController, and wires both
 * buttons to settingsClicks, which uses that controller to navigate.
 */
package io.dallalin.bioreg.mining.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import com.google.android.material.button.MaterialButton
import io.dallalin.bioreg.mining.MainViewModel
import io.dallalin.bioreg.mining.R

class SettingsFragment : Fragment() {

    companion object {
        fun newInstance() = SettingsFragment()
    }

    /**
     * Assigned only when the shared LiveData emits; a back click before that throws an
     * uninitialized-property error.
     */
    private lateinit var mainController: NavController

    private lateinit var viewModel: SettingsViewModel
    private lateinit var mainViewModel: MainViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewModel = ViewModelProvider(this).get(SettingsViewModel::class.java)
        mainViewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)

        val mainView = inflater.inflate(R.layout.fragment_settings, container, false)
        componentInit(mainView)
        return mainView
    }

    private val settingsClicks = View.OnClickListener { v ->
        if (v.id == R.id.btn_settings_back) {
            mainController.navigate(R.id.nav_home)
        }
    }

    private fun componentInit(mainView: View) {
        val btnBack = mainView.findViewById<MaterialButton>(R.id.btn_settings_back)
        val btnFnc = mainView.findViewById<MaterialButton>(R.id.btn_settings_fnc)

        mainViewModel.mainController.observe(viewLifecycleOwner, {
            mainController = it
        })

        btnBack.setOnClickListener(settingsClicks)
        btnFnc.setOnClickListener(settingsClicks)
    }
}
