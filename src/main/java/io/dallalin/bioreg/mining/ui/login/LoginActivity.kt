/*
 * Runs the login screen. onCreate binds the views and sets the texts, and one TextWatcher, shared
 * by both fields, recomputes the form state after each edit. A click on the login button shows the
 * progress bar, calls login directly in the click handler and passes the LoginResult to
 * showLoginResult. checkForm only maps the two strings to a state, and showFormState only applies
 * that state to the views. The button's enabled state therefore follows the latest edit in either
 * field.
 */
package io.dallalin.bioreg.mining.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import io.dallalin.bioreg.mining.Common
import io.dallalin.bioreg.mining.MainActivity
import io.dallalin.bioreg.mining.R
import io.dallalin.bioreg.mining.data.Language
import io.dallalin.bioreg.mining.data.LoginDataSource
import io.dallalin.bioreg.mining.data.Result
import io.dallalin.bioreg.mining.data.model.LoginFormState
import io.dallalin.bioreg.mining.data.model.LoginResult
import io.dallalin.bioreg.mining.data.model.async.LoggedInUserView
import io.dallalin.bioreg.mining.language.Language as UiLanguage

/**
 * Checks the form into a LoginFormState on every change, signs in through LoginDataSource and,
 * on success, greets the user and opens MainActivity.
 */
class LoginActivity : AppCompatActivity() {

    /**
     * One data source per activity instance; only login uses it.
     */
    private val loginDataSource = LoginDataSource()

    private lateinit var etlUsername: TextInputLayout
    private lateinit var etlPassword: TextInputLayout
    private lateinit var etUsername: TextInputEditText
    private lateinit var etPassword: TextInputEditText
    private lateinit var btnLogin: MaterialButton
    private lateinit var prgLogin: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val toolbar: Toolbar = findViewById(R.id.toolbar_login)
        setSupportActionBar(toolbar)
        // The title comes from data.Language, while the button text below comes from the UI
        // Language imported as UiLanguage. Both are built for Common.SWA and return string
        // resource ids that getString resolves.
        title = getString(Language(Common.SWA).TITLE_LOGIN())

        etlUsername = findViewById(R.id.etl_login_username)
        etlPassword = findViewById(R.id.etl_login_password)
        etUsername = findViewById(R.id.et_login_username)
        etPassword = findViewById(R.id.et_login_password)
        btnLogin = findViewById(R.id.btn_login)
        prgLogin = findViewById(R.id.prg_login)
        btnLogin.text = getString(UiLanguage(Common.SWA).BTN_LOGIN())

        // The watcher reads both fields on every change, so editing one field also re-checks the
        // other. Only afterTextChanged does any work.
        val formWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                showFormState(checkForm(etUsername.text.toString(), etPassword.text.toString()))
            }
        }
        etUsername.addTextChangedListener(formWatcher)
        etPassword.addTextChangedListener(formWatcher)

        btnLogin.setOnClickListener {
            // The progress bar is shown before login runs, and showLoginResult sets it back to
            // GONE as its first step.
            prgLogin.visibility = View.VISIBLE
            showLoginResult(login(etUsername.text.toString(), etPassword.text.toString()))
        }
    }

    /**
     * The username must contain at least one non-whitespace character, while the password only has
     * to be non-empty. For example, username "  " gets invalid_username, but password " " passes.
     * isDataValid is true exactly when both errors are null.
     */
    private fun checkForm(username: String, password: String) = LoginFormState(
        usernameError = if (username.isBlank()) R.string.invalid_username else null,
        passwordError = if (password.isEmpty()) R.string.invalid_password else null,
        isDataValid = username.isNotBlank() && password.isNotEmpty()
    )

    /**
     * A null error clears any message the layout was showing, and the login button is enabled only
     * for valid data.
     */
    private fun showFormState(state: LoginFormState) {
        etlUsername.error = state.usernameError?.let { getString(it) }
        etlPassword.error = state.passwordError?.let { getString(it) }
        btnLogin.isEnabled = state.isDataValid
    }

    /**
     * Success keeps only the user's display name for the view. Any Error becomes the single
     * login_failed string, and its details are not passed on.
     */
    private fun login(username: String, password: String): LoginResult =
        when (val result = loginDataSource.login(username, password)) {
            is Result.Success -> LoginResult(success = LoggedInUserView(result.data.displayName))
            is Result.Error -> LoginResult(error = R.string.login_failed)
        }

    /**
     * The error toast is built from the resource id itself. The two checks are separate, but login
     * sets only one of the two fields. finish() takes the login screen off the back stack once
     * MainActivity has been started.
     */
    private fun showLoginResult(result: LoginResult) {
        prgLogin.visibility = View.GONE
        if (result.error != null) {
            Toast.makeText(this, result.error, Toast.LENGTH_SHORT).show()
        }
        if (result.success != null) {
            Toast.makeText(this, getString(R.string.welcome, result.success.displayName), Toast.LENGTH_LONG).show()
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }
}
