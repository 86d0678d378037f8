/*
 * Shows a list of people in a RecyclerView, each row with name, occupation, sex and one action
 * button whose label and click behaviour are fixed when the adapter is built. Each of the three
 * constructors stores the shared list, the MainViewModel, the button label and an action key, plus
 * one screen-specific view model. onBindViewHolder fills a row from people[position] and picks the
 * click handler by matching action against the Common action constants. For verify and update, a
 * click hands the person to the stored view model and switches that screen from the list to the
 * details view.
 */
package io.dallalin.bioreg.mining.data.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.MainViewModel
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.data.model.PersonLister
import io.dallalin.bioreg.mining.ui.offline.OfflineViewModel
import io.dallalin.bioreg.mining.ui.update.UpdateViewModel
import io.dallalin.bioreg.mining.ui.verify.VerifyViewModel

class PeopleAdapter : RecyclerView.Adapter<PeopleAdapter.PeopleViewHolder> {

    private val mainViewModel: MainViewModel
    /**
     * Matched in onBindViewHolder against the Common VERIFY, UPDATE, ENROLL and OFFLINE action
     * constants; any other value leaves the button without a handler set by this adapter.
     */
    private val action: String
    private val buttonText: String

    private lateinit var context: Context

    private var people: ArrayList<PersonLister>

    /**
     * Assigned only by the VerifyViewModel constructor; reading it from an adapter built by
     * another constructor throws UninitializedPropertyAccessException, so VERIFY_ACTION must go
     * with that constructor.
     */
    private lateinit var verifyViewModel: VerifyViewModel

    /**
     * Assigned only by the UpdateViewModel constructor, so UPDATE_ACTION must go with that
     * constructor for the same reason.
     */
    private lateinit var updateViewModel: UpdateViewModel

    /**
     * Nullable because only the UpdateViewModel constructor supplies a NavController, and only the
     * OfflineViewModel constructor supplies offlineViewModel.
     */
    private var controller: NavController? = null

    private var offlineViewModel: OfflineViewModel? = null

    constructor(
        people: ArrayList<PersonLister>,
        viewModel: VerifyViewModel,
        mainViewModel: MainViewModel,
        buttonText: String,
        action: String
    ) {
        this.people = people
        this.mainViewModel = mainViewModel
        this.action = action
        this.buttonText = buttonText
        this.verifyViewModel = viewModel
    }

    constructor(
        people: ArrayList<PersonLister>,
        viewModel: UpdateViewModel,
        controller: NavController,
        mainViewModel: MainViewModel,
        buttonText: String,
        action: String
    ) {
        this.people = people
        this.mainViewModel = mainViewModel
        this.action = action
        this.buttonText = buttonText
        this.controller = controller
        this.updateViewModel = viewModel
    }

    constructor(
        people: ArrayList<PersonLister>,
        viewModel: OfflineViewModel,
        mainViewModel: MainViewModel,
        buttonText: String,
        action: String
    ) {
        this.people = people
        this.mainViewModel = mainViewModel
        this.action = action
        this.buttonText = buttonText
        this.offlineViewModel = viewModel
    }

    class PeopleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txName: TextView = view.findViewById(R.id.txt_lstp_name)
        val txOccupation: TextView = view.findViewById(R.id.txt_lstp_occupation)
        val txSex: TextView = view.findViewById(R.id.txt_lstp_sex)
        val btnAction: MaterialButton = view.findViewById(R.id.btn_lstp_action)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PeopleViewHolder {
        context =
            parent.context
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.list_people, parent, false)
        return PeopleViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: PeopleViewHolder, position: Int) {

        // The display name is built from first, middle and surname only; the other-name slot is
        // passed as null.
        holder.txName.text = Common.getDisplayName(
            fname = people[position].firstname,
            mname = people[position].middlename,
            lname = people[position].surname,
            oname = null,
        )
        holder.txOccupation.text = people[position].occupation
        holder.txSex.text = people[position].sex

        holder.btnAction.text = buttonText

        when (action) {
            Common.VERIFY_ACTION -> {

                // The listener reads people[position] with the position captured at bind time, so
                // after the list changes the adapter must be notified so rows are re-bound with
                // current positions.
                holder.btnAction.setOnClickListener {
                    // Order matters for the screen: the person is selected first, then the list is
                    // hidden and the details are shown.
                    verifyViewModel.person(people[position])
                    verifyViewModel.showPeople(false)
                    verifyViewModel.showDetails(true)
                }
            }

            Common.UPDATE_ACTION -> {
                holder.btnAction.setOnClickListener {
                    updateViewModel.person(people[position])
                    updateViewModel.showPeople(false)
                    updateViewModel.showDetails(true)
                }
            }
            Common.ENROLL_ACTION -> {
            }
            Common.OFFLINE_ACTION -> {
                holder.btnAction.setOnClickListener {
                }
            }
        }

    }

    /**
     * The list is held by reference, not copied, so changes the caller makes to it are counted
     * here once the adapter is notified.
     */
    override fun getItemCount(): Int {
        return people.size
    }

}
