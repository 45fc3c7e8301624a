/*
 * Signs a user in with email and password: taps are routed through onClick, the form is validated,
 * and the credentials go as a password-grant JSON body to the auth token request. A non-empty
 * access token is stored in preferences and then sent with a Bearer prefix to fetch the user's
 * profile. The profile fields are saved before the activity replaces its task with
 * AddDeviceActivity. One progress dialog, made in onCreate, is shown before each network call and
 * hidden in every callback.
 */
package net.ralnovio.viefit.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.text.trim

import kotlinx.android.synthetic.main.activity_login.*

import net.ralnovio.viefit.R
import net.ralnovio.viefit.apiCall.APICalls
import net.ralnovio.viefit.apiCall.UserDetails
import net.ralnovio.viefit.utils.UtilClass
import net.ralnovio.viefit.validation.InputTextValidation

import net.ralnovio.viefit.utils.PreferenceHelper
import net.ralnovio.viefit.utils.PreferenceHelper.set

class LoginActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Created once in onCreate and reused for both requests, so it exists before any click can
     * start a call.
     */
    private lateinit var progressDialog: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        progressDialog = UtilClass.showCustomProgressDialog(this)
        initOnClick()
    }

    private fun initOnClick() {
        btnLogin.setOnClickListener(this)
        cl_loginEmail.setOnClickListener(this)
        iv_loginBack.setOnClickListener(this)
        btnForgotPassword.setOnClickListener(this)
    }

    /**
     * Dispatches by view id. Tapping the background layout only hides the keyboard, and the login
     * button starts a request only when the form passes validation.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnForgotPassword -> startActivity(
                Intent(this, ResetPassword::class.java)
            )
            R.id.cl_loginEmail -> UtilClass.hideSoftKeyboard(this, cl_loginEmail)
            R.id.btnLogin -> if (checkValidation())
                checkUserValidRetrofitAPICall()
            R.id.iv_loginBack -> onBackPressed()
            else -> {
            }
        }
    }

    /**
     * This method is used to check validation.
     */
    private fun checkValidation(): Boolean {
        val validation = InputTextValidation(this)

        val isEmailValid = validation.validateEmail(editText_email, textInputLayout_email)
        val isPasswordValid = validation.validateEmptyText(
            editText_password,
            textInputLayout_password,
            getString(R.string.password).toLowerCase()
        )

        // Both checks run into separate values first, so each field shows its own error even when
        // the email already failed; a direct && would skip the password check.
        return isEmailValid && isPasswordValid
    }

    /**
     * This method is used to get login details for server.
     */
    private fun getLoginDetails(): JsonObject {
        val email: String = editText_email.text?.trim().toString()
        val password: String = editText_password.text?.trim().toString()

        // Body for an OAuth2 password grant. The username carries the trimmed email, while
        // client_id, scope and client_secret are fixed strings sent with every login.
        return JsonObject().apply {
           addProperty("username", email)
           addProperty("grant_type", "password")
           addProperty("client_id", "1")
           addProperty("client_secret", "YOUR_CLIENT_SECRET")
           addProperty("password", password)
           addProperty("scope", "*")
        }
    }

    /**
     * This method is used to check user is valid in DB or not.
     */
    private fun checkUserValidRetrofitAPICall() {
        // Without a connection no request is made, and the snackbar's retry action calls this
        // method again, which rechecks the network.
        if (UtilClass.isNetworkAvailable(this)) {
            progressDialog.show()

            // The request runs on the IO scheduler and both callbacks are delivered on the main
            // thread, so they can touch views and the dialog.
            APICalls().getAPIService()
                .getAuthToken(getLoginDetails())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    onResponseSuccess(it)
                }, {
                    onResponseFailure(it)
                })
        } else {
            UtilClass.showSnackBar(findViewById(android.R.id.content), getString(R.string.noNetworkErrorMsg), getString(R.string.retryMsg), ::checkUserValidRetrofitAPICall)
        }
    }

    /**
     * This method is used to check error if user is not valid.
     *
     * @param error the request error
     */
    private fun onResponseFailure(error: Throwable) {
        // Any error, whether from the network or from rejected credentials, ends in the same
        // invalid-login toast; the throwable is not inspected.
        UtilClass.dismissCustomProgressDialog(progressDialog)
        UtilClass.showToast(this, getString(R.string.invalid_login))
    }

    /**
     * This method is result of user is valid or not.
     *
     * @param response is the auth token result from server
     */
    private fun onResponseSuccess(response: JsonObject) {
        UtilClass.dismissCustomProgressDialog(progressDialog)
        val authToken : String = response.get("access_token").asString
        successResponse(authToken)
    }

    /**
     * This method is used to save the token and get user details from DB.
     *
     * @param accessToken user access token
     */
    private fun successResponse(accessToken: String) {
        // An empty token does nothing further: the dialog is already gone and no message is shown.
        // Otherwise the token and email are stored before the profile request, so they stay saved
        // even if that request fails.
        if (accessToken.isNotEmpty()) {
            saveDataToPref(accessToken)
            fetchUserDetails(accessToken)
        }
    }

    private fun fetchUserDetails(accessToken : String) {
        if (UtilClass.isNetworkAvailable(this)) {
            progressDialog.show()
            // Prefixes the token with the Bearer scheme, so abc becomes Bearer abc.
            val bearerToken = "Bearer $accessToken"
            APICalls().getAPIService()
                .fetchUserDetails(bearerToken)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    onUserDetailResponse(it)
                }, {
                    onUserDetailError(it)
                })
        } else {
            // Retry here restarts from the token request rather than from this method, so the
            // credentials are read from the fields again.
            UtilClass.showSnackBar(findViewById(android.R.id.content), getString(R.string.noNetworkErrorMsg), getString(R.string.retryMsg), ::checkUserValidRetrofitAPICall)
        }
    }

    private fun onUserDetailResponse(userDetails: UserDetails?) {
        progressDialog.hide()
        // A null body is treated like a failure. On success, NEW_TASK with CLEAR_TASK empties the
        // task so Back from AddDeviceActivity cannot return here, and finish() ends this instance
        // as well.
        if (userDetails != null) {
            saveUserData(userDetails)
            startActivity(
                Intent(this, AddDeviceActivity::class.java).addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TOP
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
            )
            finish()
        } else {
            UtilClass.showToast(this, "Check your credentials and Try Again!")
        }
    }

    private fun saveUserData(userDetails: UserDetails) {
        val prefs = PreferenceHelper.defaultPrefs(this)
        // Height and weight are stored as whole numbers via toInt. Gender is stored as 1 for
        // exactly "female" and 0 for any other value, and isLoggedInKey marks the user as signed
        // in.
        with(prefs) {
            set("KeyLastName", userDetails.lastName)
            set("keyHeight", userDetails.height.toInt())
            set("keyWeight", userDetails.weight.toInt())
            set("keyAge", userDetails.age)
            set("KeyUserType", userDetails.type)
            set("keyGender", if (userDetails.gender == "female") 1 else 0)
            set("isLoggedInKey", true)

            // firstName, deviceID and country are written only when non-null; otherwise any
            // previous value under their keys is left untouched.
            userDetails.firstName?.let { set("KeyFirstName", it) }
            userDetails.lastName?.let { set("KeyLastName", it) }
            userDetails.deviceID?.let { set("keyBleAddress", it) }
            userDetails.country?.let { set("KeyCountry", it) }
        }
    }

    /**
     * Shows the same message as a null profile, and the token saved earlier stays in preferences.
     */
    private fun onUserDetailError(error: Throwable) {
        progressDialog.hide()
        UtilClass.showToast(this, "Check your credentials and Try Again!")
    }

    /**
     * This method is used to save user details to preference.
     */
    private fun saveDataToPref(accessToken: String) {
        // The email is re-read from the field and trimmed, matching the username sent in
        // getLoginDetails.
        val prefs = PreferenceHelper.defaultPrefs(this)
        with(prefs) {
            set("KeyAuthToken", accessToken)
            set("KeyEmail", editText_email.text?.trim().toString())
        }
    }
}
