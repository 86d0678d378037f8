/*
 * Tests logout from the main screen and the login form under Robolectric. The logout helper opens
 * the toolbar's logout action and answers the confirmation dialog. Cancelling must leave the main
 * activity running, and confirming must finish it and start LoginActivity. The intent it started
 * is then used to build the login screen, whose fields are filled one at a time to check the
 * inline errors and the disabled button. A valid login must then return to MainActivity.
 */
package io.dallalin.bioreg.mining.login

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputLayout
import io.dallalin.bioreg.mining.AppHost
import io.dallalin.bioreg.mining.MainActivity
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private fun logout(main: MainActivity, answer: Int) {
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_logout, 0)
        // The dialog is read only after this settle, so getLatestDialog returns the confirmation
        // that the menu action opened.
        AppHost.settle(200)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(answer).performClick()
        AppHost.settle(200)
    }

    @Test
    fun logoutAsksThenLoginChecksTheFormAndReturnsHome() {
        AppHost.device()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppHost.settle(500)
        logout(main, DialogInterface.BUTTON_NEGATIVE)
        assertFalse(main.isFinishing)
        logout(main, DialogInterface.BUTTON_POSITIVE)
        assertTrue(main.isFinishing)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)

        // Building LoginActivity from the intent that MainActivity started keeps whatever that
        // intent carries.
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        val user = login.findViewById<TextInputLayout>(R.id.etl_login_username)
        val password = login.findViewById<TextInputLayout>(R.id.etl_login_password)
        user.editText!!.setText("")
        password.editText!!.setText("secret")
        // No click or settle comes between setText and these asserts, so the errors and the button
        // state must follow each text change at once.
        assertEquals(login.getString(R.string.invalid_username), user.error)
        assertNull(password.error)
        assertFalse(login.findViewById<android.view.View>(R.id.btn_login).isEnabled)
        user.editText!!.setText("operator1")
        password.editText!!.setText("")
        assertNull(user.error)
        assertEquals(login.getString(R.string.invalid_password), password.error)
        password.editText!!.setText("secret")
        login.findViewById<android.view.View>(R.id.btn_login).performClick()

        // A valid login must show the welcome toast formatted with the signed-in name, start
        // MainActivity and finish the login screen.
        assertEquals(login.getString(R.string.welcome, "Jane Doe"), ShadowToast.getTextOfLatestToast())
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertTrue(login.isFinishing)
    }
}
