/*
 * Empty ViewModel that NotificationsFragment requests per fragment. It holds no state.
 */
package io.dallalin.bioreg.mining.ui.notifications

import androidx.lifecycle.ViewModel

class NotificationsViewModel : ViewModel() {

}
