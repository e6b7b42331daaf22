/*
 * Runs the login screen. It checks a username, which may be a mobile number or an email, and a
 * password, then sends them through apiUtility.login. When a response arrives, it stores both
 * credentials in SecurePreferences and saves the response's configuration in Preferences before
 * choosing the next screen. A stored IS_LOGIN flag sends onCreate straight to the dashboard. On
 * Android P and later, if biometrics are usable and a username is stored, a BiometricPrompt
 * success reads the stored pair back and calls login() again, so manual and biometric logins end
 * on the same path. The activity also records the night-mode setting as DARK_MODE and asks for any
 * of five runtime permissions not yet granted.
 */
package com.welrotec.intutracksct.UI.Activities

import android.annotation.TargetApi
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.biometrics.BiometricPrompt
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.biometric.BiometricManager
import androidx.core.app.ActivityCompat
import com.auth0.android.lock.AuthenticationCallback
import com.auth0.android.lock.LockCallback
import com.auth0.android.lock.utils.LockException
import com.auth0.android.result.Credentials
import com.google.android.material.textfield.TextInputLayout
import com.welrotec.intutracksct.Bean.Login.LoginResponse
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.UI.Activities.IPT.MainActivity
import com.welrotec.intutracksct.Utilities.AppUtils
import com.welrotec.intutracksct.prefs.Preferences
import de.adorsys.android.securestoragelibrary.SecureStorageException
import de.adorsys.android.securestoragelibrary.SecurePreferences
import java.util.ArrayList

class LoginActivity : BaseActivity(), View.OnClickListener {

    /**
     * These views are assigned in bindViews(), which onCreate runs right after setContentView.
     * Reading any of them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var rootLayout: FrameLayout
    lateinit var biometricsIcon: ImageView
    lateinit var supportText: TextView
    lateinit var privacyPolicyText: TextView
    lateinit var emailInput: EditText
    lateinit var passwordInput: EditText
    lateinit var passwordLayout: TextInputLayout
    lateinit var loginButton: Button
    lateinit var loginLayout: LinearLayout
    /**
     * Holds only the most recent signal: createCancellationSignal() replaces it each time a prompt
     * is shown.
     */
    private var cancellationSignal: CancellationSignal? = null
    @RequiresApi(api = Build.VERSION_CODES.P)
    private val lock: LockCallback = object : AuthenticationCallback() {
        override fun onAuthentication(credentials: Credentials) {}
        override fun onCanceled() {}
        override fun onError(error: LockException) {}
    }

    /**
     * Builds a new callback for every prompt and overrides only the success event. Failures and
     * errors fall through to the base class's empty handlers, so the screen simply stays as it is.
     */
    @TargetApi(Build.VERSION_CODES.P)
    private fun createAuthenticationCallback(): BiometricPrompt.AuthenticationCallback {
        return object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                // Reads back the values that login() stores after a successful request.
                // userStorageKey() and passwordStorageKey() only return the "USER" and
                // "PASSWORD" keys, so both sides must keep using these same getters.
                val USERNAME: String? = SecurePreferences.getStringValue(applicationContext, userStorageKey())
                val PASSWORD: String? = SecurePreferences.getStringValue(applicationContext, passwordStorageKey())
                login(USERNAME, PASSWORD)
            }
        }

    }

    /**
     * These values are shared by all instances. The shown code only reads them, so the storage
     * keys stay the same across logins and biometric reads.
     */
    companion object {
        /**
         * Tags the single permission request made in requestPermissions().
         */
        private var permissionRequestCode = 123
        private var userKey = "USER"
        private var passwordKey = "PASSWORD"

        @JvmStatic
        fun userStorageKey(): String {
            return userKey
        }

        @JvmStatic
        fun passwordStorageKey(): String {
            return passwordKey
        }

    }

    /**
     * The order matters. Views must be bound before the redirect check, because the fallback path
     * touches loginLayout and biometricsIcon.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        bindViews()
        applyDarkModePreference()
        // A signed-in user goes straight to the dashboard; this screen then shows no login form,
        // biometric prompt or permission request.
        if (navigateIfLoggedIn()) return
        loginLayout.setVisibility(View.VISIBLE)
        // This runs once on launch, so a user with stored credentials sees the prompt without
        // tapping the icon.
        setupBiometricLogin()
        requestPermissions()
    }

    private fun bindViews() {
        rootLayout = findViewById(R.id.root)
        emailInput = findViewById(R.id.et_login_email)
        passwordLayout = findViewById(R.id.tl_password)
        biometricsIcon = findViewById(R.id.iv_biometrics)
        privacyPolicyText = findViewById(R.id.tv_privacy)
        supportText = findViewById(R.id.tv_support)
        privacyPolicyText.setOnClickListener(this)
        supportText.setOnClickListener(this)
        passwordInput = findViewById(R.id.et_login_password)
        loginButton = findViewById(R.id.btn_login)
        loginButton.setOnClickListener(this)
        biometricsIcon.setOnClickListener(this)
        loginLayout = findViewById(R.id.ll_login)
    }

    /**
     * Old errors are cleared first, so a retry only shows messages for fields that are still
     * wrong.
     */
    private fun attemptLogin() {
        emailInput.error = null
        passwordInput.error = null
        val enteredUsername: String = emailInput.getText().toString()
        var cancel = false
        var focusView: View? = null
        val username: String = enteredUsername.trim { it <= ' ' }
        // The username must be a mobile number or an email address; an empty one is neither.
        if (!username.contains("@")) {
            if (!AppUtils.isValidMobileNumber(username)) {
                emailInput.error = "Invalid Login"
                focusView = emailInput
                cancel = true
            }
        } else {
            if (!AppUtils.isValidEmail(username)) {
                emailInput.error = "Invalid Email Address"
                focusView = emailInput
                cancel = true
            }
        }
        // The password is checked untrimmed, so a single space counts as entered and is sent as it
        // is.
        if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            passwordLayout.setError("Enter a Password")
            // The username field keeps the focus when both are wrong.
            if (focusView == null) focusView = passwordInput
            cancel = true
        }
        if (cancel) {
            // focusView is non-null here, because every branch that sets cancel has already set
            // focusView or found it set.
            focusView!!.requestFocus()
        } else {
            // The trimmed username is sent, but the password goes exactly as typed.
            login(username, passwordInput.getText().toString())
        }
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.btn_login -> attemptLogin()
            // Tapping the icon runs the full availability check again and, if a username is
            // stored, opens a fresh prompt.
            R.id.iv_biometrics -> setupBiometricLogin()
            R.id.tv_privacy -> startActivity(Intent(this, PrivacyActivity::class.java))
            R.id.tv_support -> openSupportEmail()
            else -> {
            }
        }
    }

    /**
     * Both arguments must be non-null, because the !! assertions throw NullPointerException
     * otherwise. The biometric path passes values read from SecurePreferences.
     */
    fun login(username: String?, password: String?) {
        apiUtility.login(this, username!!, password!!, object : APIUtility.ResponseListener<LoginResponse> {

            // The credentials are written before onLoginSuccess, so a later launch finds a stored
            // username and offers the biometric prompt.
            override fun onResult(response: LoginResponse?) {

                try {
                    SecurePreferences.setValue(applicationContext, userStorageKey(), username)
                    SecurePreferences.setValue(applicationContext, passwordStorageKey(), password)
                } catch (e: SecureStorageException) {}
                onLoginSuccess(response)

            }
        })
    }

    /**
     * Returns true after starting DashboardActivity so onCreate can stop early. CLEAR_TASK with
     * NEW_TASK removes this screen from the back stack.
     */
    private fun navigateIfLoggedIn(): Boolean {
        if (Preferences.getBoolean(applicationContext, "IS_LOGIN")) {
            val intent = Intent(this, DashboardActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            return true
        }
        return false
    }

    /**
     * Each permission is checked separately, and only the ones not yet granted go into a single
     * request. For example, if camera and location are granted, the array holds three names. If
     * all five are granted, nothing is asked.
     */
    private fun requestPermissions() {
        val isRead: Int =
            androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE")
        val isWrite: Int =
            androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
        val isCam: Int =
            androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.CAMERA")
        val isCall: Int =
            androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.CALL_PHONE")
        val isLoc: Int =
            androidx.core.content.ContextCompat.checkSelfPermission(
                this,
                "android.permission.ACCESS_FINE_LOCATION"
            )
        val missingPermissions = ArrayList<String>()
        if (isRead != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add("android.permission.READ_EXTERNAL_STORAGE")
        }
        if (isWrite != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE")
        }
        if (isCam != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add("android.permission.CAMERA")
        }
        if (isCall != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add("android.permission.CALL_PHONE")
        }
        if (isLoc != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add("android.permission.ACCESS_FINE_LOCATION")
        }
        if (!missingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                missingPermissions.toTypedArray<String>(),
                LoginActivity.permissionRequestCode
            )
        }
    }


    /**
     * Masking uiMode keeps only the night bits. An undefined night mode matches neither branch and
     * leaves any earlier DARK_MODE value untouched.
     */
    private fun applyDarkModePreference() {
        when (getResources().getConfiguration().uiMode and Configuration.UI_MODE_NIGHT_MASK) {

            Configuration.UI_MODE_NIGHT_NO -> Preferences.setBoolean(
                applicationContext,
                "DARK_MODE",
                false
            )

            Configuration.UI_MODE_NIGHT_YES -> Preferences.setBoolean(
                applicationContext,
                "DARK_MODE",
                true
            )
            else -> {
            }
        }
    }

    /**
     * Below Android P this does nothing, and the icon keeps the visibility set by the layout. On P
     * and later the analytics event is logged on every call, before availability is known, and the
     * !! throws if getAnalytics() returns null.
     */
    private fun setupBiometricLogin() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            IntuApplication.getAnalytics()!!.logEvent("biometrics_used", null)
            // Results not listed below have no branch, so the icon and prompt are left as they
            // are.
            when (BiometricManager.from(this).canAuthenticate()) {
                BiometricManager.BIOMETRIC_SUCCESS -> {
                    biometricsIcon.setVisibility(View.VISIBLE)
                    // The prompt appears only after a username has been stored. This reads userKey
                    // directly, which is the same key that userStorageKey() returns.
                    val USERNAME: String? = SecurePreferences.getStringValue(applicationContext, userKey)
                    // With no stored username the icon is shown but no prompt opens. A first
                    // successful password login is needed to enable it.
                    if ((USERNAME != null)) {
                        val promptBuilder: BiometricPrompt.Builder = BiometricPrompt.Builder(this)
                        promptBuilder.setTitle("Biometric Login")
                            .setSubtitle("Authentication is Required")
                            .setDescription("Get Faster and Easier Access to Welrotec")
                            .setNegativeButton("Cancel", mainExecutor, object :
                                android.content.DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    AppUtils.showToast(
                                        applicationContext,
                                        "Authentication cancelled"
                                    )
                                }

                            })

                        val biometricPrompt: BiometricPrompt = promptBuilder.build()
                        // A new signal and a new callback are made for each prompt, so an earlier
                        // prompt's objects are not reused.
                        biometricPrompt.authenticate(
                            createCancellationSignal(),
                            mainExecutor,
                            createAuthenticationCallback()
                        )

                    }
                }

                // Each of these unavailable cases hides the icon, so only the password form
                // remains.
                BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                    biometricsIcon.setVisibility(View.GONE)
                    Log.e("MY_APP_TAG", "Biometric features are currently unavailable.")
                }

                BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                    biometricsIcon.setVisibility(View.GONE)
                    Log.e(
                        "MY_APP_TAG",
                        "The user hasn't associated any biometric credentials with their account."
                    )
                }

                BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                    biometricsIcon.setVisibility(View.GONE)
                    Log.e("MY_APP_TAG", "No biometric features available on this device.")
                }

            }
        }
    }


    /**
     * Stores the new signal in cancellationSignal before returning it. The listener shows its
     * toast only when cancel() is called on this signal.
     */
    @TargetApi(Build.VERSION_CODES.P)
    private fun createCancellationSignal(): CancellationSignal {
        cancellationSignal = CancellationSignal()
        cancellationSignal!!.setOnCancelListener(object :
            android.os.CancellationSignal.OnCancelListener {
            override fun onCancel() {
                AppUtils.showToast(applicationContext, "Cancelled via signal")
            }

        })
        return cancellationSignal as CancellationSignal
    }

    /**
     * Requires a non-null response with at least one entry in result. Only result[0] is read, and
     * the !! or index access throws otherwise. Analytics properties are set first, then IS_LOGIN,
     * then the stored configuration.
     */
    fun onLoginSuccess(loginResponse: LoginResponse?) {
        IntuApplication.getAnalytics()?.setUserProperty(
            "CLIENT",
            loginResponse!!.result[0].user.client
        )
        IntuApplication.getAnalytics()?.setUserProperty(
            "SUBCLIENT",
            loginResponse!!.result[0].user.subclient
        )
        IntuApplication.getAnalytics()?.setUserProperty(
            "USERNAME",
            loginResponse!!.result[0].user.username
        )
        IntuApplication.getAnalytics()?.setUserId(
            loginResponse!!.result[0].user.user_id
        )
        // IS_LOGIN is set before res is checked, so a later launch redirects to the dashboard
        // whichever branch is taken below.
        Preferences.setBoolean(applicationContext, "IS_LOGIN", true)
        Preferences.save(
            applicationContext,
            loginResponse!!.result[0].navigation
        )
        Preferences.save(
            applicationContext,
            loginResponse.result[0].user
        )
        Preferences.save(
            applicationContext,
            loginResponse.result[0].analysis.dateFilters
        )
        Preferences.saveCategories(
            this,
            loginResponse.result[0].support.categories
        )
        // Warehouse data is saved only when iptConfig is present, and only from the first entry of
        // warehouse_config.
        if (loginResponse.result[0].ipt.iptConfig != null) {
            Preferences.save(
                applicationContext,
                "WAREHOUSE",
                loginResponse.result[0].ipt.iptConfig.warehouse_config[0].name
            )
            // In these calls the key name comes after the value, unlike the WAREHOUSE call above.
            Preferences.save(
                applicationContext,
                loginResponse.result[0].ipt.iptConfig.warehouse_config[0].dest_warehouse,
                "DESTINATIONS"
            )
            Preferences.save(
                applicationContext,
                loginResponse.result[0].ipt.iptConfig.warehouse_config[0].placement_type,
                "PLACEMENT_TYPE"
            )
            Preferences.save(
                applicationContext,
                loginResponse.result[0].ipt.iptConfig.warehouse_config[0].vehicle_status,
                "VEHICLE_STATUS"
            )
            Preferences.save(
                applicationContext,
                loginResponse.result[0].ipt.iptConfig.warehouse_config[0].vendors,
                "VENDORS"
            )
            Preferences.save(
                applicationContext,
                loginResponse.result[0].ipt.iptConfig.warehouse_config[0].purpose,
                "PURPOSE"
            )
            Preferences.save(
                applicationContext,
                loginResponse.result[0].ipt.iptConfig.warehouse_config[0].truck_type,
                "TRUCK_TYPE"
            )
            Preferences.save(
                applicationContext,
                loginResponse.result[0].ipt.iptConfig.warehouse_config[0].client_trip_type,
                "TRIP_TYPE"
            )
        }
        // A res of 1 opens the main flow, 2 opens RechargeActivity, and any other value keeps this
        // screen open.
        when (loginResponse.res) {
            1 -> {
                // An empty WAREHOUSE string selects DashboardActivity, and any other value selects
                // MainActivity.
                val intent = Intent(this, if (Preferences.getString(applicationContext, "WAREHOUSE").isEmpty()) DashboardActivity::class.java else MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
            2 -> {
                val intent = Intent(this, RechargeActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
            else -> {
            }
        }
    }

    /**
     * SENDTO with a mailto: URI limits the choice to email apps. The resolveActivity check skips
     * startActivity when none can handle the intent, which avoids ActivityNotFoundException. The
     * subject is left blank.
     */
    private fun openSupportEmail() {
        val recipients = arrayOf("support@helpdesk.example")
        val intent = Intent("android.intent.action.SENDTO")
        intent.setData(Uri.parse("mailto:"))
        intent.putExtra("android.intent.extra.EMAIL", recipients)
        intent.putExtra("android.intent.extra.SUBJECT", "")
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

}
