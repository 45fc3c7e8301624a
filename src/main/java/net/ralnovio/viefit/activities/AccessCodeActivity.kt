/*
 * Checks an access code typed by the user against the server, pairing it with the email saved in
 * shared preferences. On success it stores the code and opens the new password screen. A click
 * first runs local validation, and only a passing field starts the request. The request runs on an
 * IO thread and reports back on the main thread. The progress dialog shown before the request is
 * dismissed on both the success and failure paths. Every subscription is kept in one
 * CompositeDisposable that is cleared when the activity is destroyed.
 */
package net.ralnovio.viefit.activities

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast

import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import net.ralnovio.viefit.R
import net.ralnovio.viefit.apiCall.APICalls
import net.ralnovio.viefit.utils.UtilClass
import net.ralnovio.viefit.validation.InputTextValidation

import net.ralnovio.viefit.utils.PreferenceHelper

class AccessCodeActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Assigned in initializeOTPView during onCreate, so it exists before any click can reach the
     * request code.
     */
    private lateinit var progressDialog: AlertDialog
    /**
     * Holds the in-flight request subscriptions so onDestroy can drop them together.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_access_code)
        initializeOTPView()
    }

    private fun initializeOTPView() {
        progressDialog = UtilClass.showCustomProgressDialog(this@AccessCodeActivity)
        findViewById<View>(R.id.iv_accessCodeBack).setOnClickListener(this)
        // Tapping the background layout hides the soft keyboard.
        findViewById<View>(R.id.cl_accessCode).setOnClickListener(this)
        findViewById<View>(R.id.btnOTPNext).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnOTPNext -> {
                val inputTextValidation = InputTextValidation(this@AccessCodeActivity)
                val editTextOTP = findViewById<TextInputEditText>(R.id.editText_otp)
                val txtInputLayoutOTP = findViewById<TextInputLayout>(R.id.textInputLayout_otp)

                // The network call is skipped entirely when validateAccessCode returns false.
                if (inputTextValidation.validateAccessCode(editTextOTP, txtInputLayoutOTP)) {
                    verifyOTPRetrofitAPICall()
                }

            }
            R.id.iv_accessCodeBack -> {
                onBackPressed()
            }
            R.id.cl_accessCode -> {
                val constraintLayout = findViewById<ConstraintLayout>(R.id.cl_accessCode)
                UtilClass.hideSoftKeyboard(this@AccessCodeActivity, constraintLayout)
            }
        }
    }

    private fun verifyOTPRetrofitAPICall() {
        val isNetworkAvailable: Boolean = UtilClass.isNetworkAvailable(this@AccessCodeActivity)

        if (!isNetworkAvailable) {
            val view = findViewById<View>(android.R.id.content)
            val message = getString(R.string.noNetworkErrorMsg)
            val action = getString(R.string.retryMsg)
            // The retry action is this same method, so retrying repeats the connectivity check
            // before sending anything.
            UtilClass.showSnackBar(view, message, action, ::verifyOTPRetrofitAPICall)
        } else {

            val preference: SharedPreferences = PreferenceHelper.defaultPrefs(this@AccessCodeActivity)
            // A missing email comes back as the empty default and is still sent. The return only
            // covers a null result, and it happens before the dialog is shown.
            val userEmail: String = preference.getString("KeyEmail", "") ?: return
            // The dialog is shown only after the early exits above, so every path that shows it
            // reaches one of the callbacks that dismiss it.
            progressDialog.show()
            val editTextOTP = findViewById<TextInputEditText>(R.id.editText_otp)
            // Surrounding whitespace is trimmed, so " 1234 " is sent as "1234".
            val otpText = editTextOTP.text?.trim().toString()
            val call = APICalls().getAPIService().checkUserOTPISValid(userEmail, otpText)

            // subscribeOn keeps the HTTP request off the main thread. observeOn delivers both
            // callbacks on the main thread, where they update views.
            disposables.add(call.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ response -> onResponseSuccess(response, otpText) }, { error -> onResponseFailure(error) }))

        }
    }

    /**
     * Any error from the request ends here, whether network or server, and the user sees one
     * generic message.
     */
    private fun onResponseFailure(error: Throwable) {
        UtilClass.dismissCustomProgressDialog(progressDialog)
        val view = findViewById<View>(android.R.id.content)
        val action = getString(android.R.string.ok)
        UtilClass.showSnackBar(view, "Check the access code and email. Try again!", action) { }
    }

    /**
     * For {"valid": true} the code is saved and the next screen opens. For {"valid": false} a
     * toast is shown. For a body without "valid" only the dialog is dismissed.
     */
    internal fun onResponseSuccess(response: JsonObject, otpText: String) {
        UtilClass.dismissCustomProgressDialog(progressDialog)

        if(response.has("valid")) {
            val element = response["valid"]
            //Access code is valid
            if(element.asBoolean)
                saveDataAndCallNextActivity(otpText)
            else
                //Access code is invalid: show an error
                Toast.makeText(this@AccessCodeActivity, getString(R.string.error), Toast.LENGTH_SHORT).show()
        }
        //If response doesn't have 'valid' key : Do nothing
    }

    private fun saveDataAndCallNextActivity(otpText: String) {
        val preference: SharedPreferences = PreferenceHelper.defaultPrefs(this@AccessCodeActivity)
        // The code is stored under "KeyAccessCode" before the next screen starts.
        PreferenceHelper.set(preference, "KeyAccessCode", otpText)

        //Call next activity
        val newPasswordIntent = Intent(this@AccessCodeActivity, NewPasswordActivity::class.java)
        // This activity is not finished, so pressing back on the next screen returns here.
        startActivity(newPasswordIntent)
    }

    override fun onDestroy() {
        // Requests still under way are dropped, so their callbacks never touch this closed screen.
        disposables.clear()
        super.onDestroy()
    }
}
