/*
 * Lets the user ask for a password reset by email. A button tap hides the keyboard, validates the
 * email field and, only if it passes, sends the trimmed email while a progress dialog shows. The
 * server's reply or error message appears in a snackbar on the main thread. Without a network, a
 * snackbar offers a retry. Pending calls are held in one CompositeDisposable, which onDestroy
 * clears.
 */
package net.ralnovio.viefit.activities

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_reset_password.*
import net.ralnovio.viefit.R
import net.ralnovio.viefit.apiCall.APICalls
import net.ralnovio.viefit.apiCall.ApiError
import net.ralnovio.viefit.apiCall.ResetRequestResponse
import net.ralnovio.viefit.utils.UtilClass
import net.ralnovio.viefit.validation.InputTextValidation

class ResetPassword : AppCompatActivity() {

    /**
     * Created in onCreate before any click can reach resetPasswordAPICall, which shows it; both
     * result handlers hide it again.
     */
    private lateinit var progressDialog: AlertDialog
    private val disposables = CompositeDisposable()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        iv_loginBack.setOnClickListener {
            onBackPressed()
        }

        progressDialog = UtilClass.showCustomProgressDialog(this)
        btnResetPassword.setOnClickListener {
            UtilClass.hideSoftKeyboard(this, cl_resetPassword)
            if (checkValidation()) {
                resetPasswordAPICall()
            }
        }
        cl_resetPassword.setOnClickListener {
            UtilClass.hideSoftKeyboard(this, cl_resetPassword)
        }
    }

    /**
     * Only the email field is checked, and the request is sent only when this returns true.
     */
    private fun checkValidation(): Boolean {
        val validation = InputTextValidation(this)
        return validation.validateEmail(editText_email, textInputLayout_email)
    }

    /**
     * Builds the request body {"email": <field text>}, trimmed so leading or trailing spaces the
     * user typed are not sent.
     */
    private fun getResetPasswordDetails(): JsonObject {
        val email: String = editText_email.text?.trim().toString()
        val jsonObject = JsonObject()
        jsonObject.addProperty("email", email)
        return jsonObject
    }

    private fun resetPasswordAPICall() {
        if (UtilClass.isNetworkAvailable(this)) {
            progressDialog.show()
            // The request runs on the io scheduler and both callbacks run on the main thread,
            // whichever order the two scheduler calls appear in.
            disposables.add(APICalls()
                    .getAPIService()
                    .resetPasswordRequest(getResetPasswordDetails())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ response ->
                        onResponseSuccess(response)
                    }, { error ->
                        onResponseFailure(error)
                    }))
        } else {
            UtilClass.showSnackBar(findViewById(android.R.id.content),
                    getString(R.string.noNetworkErrorMsg),
                    getString(R.string.retryMsg)) {
                // Retry re-enters this method, so the network check is made again before anything
                // is sent.
                resetPasswordAPICall()
            }
        }
    }

    private fun onResponseSuccess(response: ResetRequestResponse) {
        progressDialog.hide()
        // Both branches show the server's message, but only the non-error branch leaves the screen
        // when Okay is tapped, so after an error the user stays and can correct the email.
        if (response.isError)
            UtilClass.showSnackBar(findViewById(R.id.editText_email), response.message, "Okay") {

            }
        else
            UtilClass.showSnackBar(findViewById(R.id.editText_email), response.message, "Okay") {
                onBackPressed()
            }
    }

    private fun onResponseFailure(error: Throwable) {
        progressDialog.hide()
        val apiError = ApiError(error)
        val message = apiError.message
        UtilClass.showSnackBar(findViewById(R.id.editText_email), message, "Okay") {

        }
    }

    override fun onDestroy() {
        // Requests still under way are dropped, so their callbacks never touch this closed screen.
        disposables.clear()
        super.onDestroy()
    }
}
