/*
 * Lets a user enter an email and pick a country, validates both fields, and asks the server
 * whether that email is already registered. Every tap goes through one onClick: the country field
 * opens a searchable dialog filled from a bundled JSON asset, and the Next button runs validation
 * before the network request. One progress dialog, created in initializeViews, is shown before the
 * country dialog and before the request, and dismissed when each is ready. Any reply carrying
 * "present" saves the email and country to preferences, and only a false value opens
 * AccessCodeActivity.
 */
package net.ralnovio.viefit.activities

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ir.mirrajabi.searchdialog.core.SearchResultListener

import kotlinx.android.synthetic.main.activity_validate_emailid.*

import net.ralnovio.viefit.R
import net.ralnovio.viefit.apiCall.APICalls
import net.ralnovio.viefit.customViews.SimpleSearchDialogCompat
import net.ralnovio.viefit.models.SearchModel
import net.ralnovio.viefit.utils.UtilClass
import net.ralnovio.viefit.validation.InputTextValidation

import org.json.JSONArray

import net.ralnovio.viefit.utils.PreferenceHelper

class ValidateEmailId : AppCompatActivity(), View.OnClickListener {
    /**
     * Assigned in initializeViews, which onCreate calls before any click can arrive, so every
     * handler below can use it.
     */
    private lateinit var progressDialog: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_validate_emailid)
        initializeViews()
    }

    private fun initializeViews() {
        progressDialog = UtilClass.showCustomProgressDialog(this)
        cl_valideEmail.setOnClickListener(this)
        editText_country.setOnClickListener(this)
        btnValidNext.setOnClickListener(this)
        iv_vEmailBack.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.editText_country -> {
                // Dismissed inside openCountryAlertDialog once the country list has been read from
                // assets.
                progressDialog.show()
                openCountryAlertDialog()
            }
            R.id.btnValidNext -> {
                if (checkValidation()) {
                    checkUserValidRetrofitAPICall()
                }
            }
            R.id.cl_valideEmail -> {
                UtilClass.hideSoftKeyboard(this, cl_valideEmail)
            }
            R.id.iv_vEmailBack -> onBackPressed()
        }
    }

    private fun checkValidation(): Boolean {
        val inputTextValidation = InputTextValidation(this)
        val validateEmail = inputTextValidation.validateEmail(editText_email, textInputLayout_email)
        val validateCountry = inputTextValidation.validateCountry(editText_country, textInputLayout_country)
        // Both validators run before their results are combined, so the country check is not
        // skipped when the email check fails, as a short-circuit && on the calls would do.
        return validateEmail && validateCountry
    }

    private fun checkUserValidRetrofitAPICall() {
        if (!UtilClass.isNetworkAvailable(this)) {
            // The retry action calls this method again, so connectivity is checked anew on each
            // retry.
            UtilClass.showSnackBar(findViewById(android.R.id.content), getString(R.string.noNetworkErrorMsg), getString(R.string.retryMsg)) { checkUserValidRetrofitAPICall() }
        } else {
            progressDialog.show()
            val emailText = editText_email.text?.trim().toString().toLowerCase()
            val netCallService = APICalls().getAPIService()
            // subscribeOn runs the request on an io thread, while observeOn delivers both
            // callbacks on the main thread so they can touch views.
            netCallService.checkUserExists(emailText)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ response: JsonObject ->
                        onResponseSuccess(response, emailText)
                    }, { error ->
                        onResponseFailure(error)
                    })

        }
    }

    private fun onResponseFailure(error: Throwable) {
        UtilClass.dismissCustomProgressDialog(progressDialog)
        // Every error from the request ends here, whatever its cause, with a generic message and
        // an OK action that does nothing.
        UtilClass.showSnackBar(findViewById(android.R.id.content), "Check your email. Try again!", getString(android.R.string.ok)) { }
    }

    private fun onResponseSuccess(response: JsonObject, emailText: String) {
        UtilClass.dismissCustomProgressDialog(progressDialog)
        // A reply without the "present" key only closes the progress dialog and leaves the screen
        // as it is.
        if (response.has("present")) {
            val isPresent = response["present"].asBoolean
            // Saved before the branch, so the values are stored whether or not the email already
            // exists.
            saveDetailsToSharedPreference(emailText)
            if (isPresent) {
                UtilClass.showSnackBar(findViewById(android.R.id.content), "Check your email address and Try again!", "Okay") { }
            } else {
                val intent = Intent(this, AccessCodeActivity::class.java)
                startActivity(intent)
            }
        }
    }

    private fun saveDetailsToSharedPreference(emailText: String) {
        val countryName = editText_country.text.toString()
        val defaultPrefs: SharedPreferences = PreferenceHelper.defaultPrefs(this)
        PreferenceHelper.set(defaultPrefs, "KeyCountry", countryName)
        PreferenceHelper.set(defaultPrefs, "KeyEmail", emailText)
    }

    private fun openCountryAlertDialog() {
        // Cleared first so the field holds a country only when an item is picked; the dialog
        // cannot be cancelled, so a pick is needed to close it.
        editText_country.text?.clear()
        val countryListDialog = SimpleSearchDialogCompat(
                this, getString(R.string.country_search_title),
                getString(R.string.country_search_msg), null,
                readJsonFromAssets(), SearchResultListener { dialog, item, position ->
            editText_country.setText(item.title)
            dialog.dismiss()
        })
        UtilClass.dismissCustomProgressDialog(progressDialog)
        countryListDialog.show()
        // Styling is applied after show(), and the safe calls skip any view that is null.
        countryListDialog.titleTextView?.setTextColor(resources.getColor(R.color.vieFit_purple))
        countryListDialog.searchBox?.setHintTextColor(resources.getColor((R.color.gray)))
        countryListDialog.searchBox?.setTextSize(18F)
        countryListDialog.searchBox?.isSingleLine = true
        countryListDialog.searchBox?.typeface = Typeface.SERIF
        countryListDialog.setCanceledOnTouchOutside(false)
        countryListDialog.setCancelable(false)
    }

    private fun readJsonFromAssets(): ArrayList<SearchModel> {
        val countryList = ArrayList<SearchModel>()
        try {
            val inputStream = assets.open("country.json")
            val json = inputStream.bufferedReader().use { it.readText() }
            val countries = JSONArray(json)
            for (i in 0 until countries.length()) {
                val entry = countries.get(i)
                val countryName = entry as String
                // Entries carry a 3-character prefix before the country name
                val substring = countryName.substring(3, countryName.length)
                countryList.add(SearchModel().setTitle(substring))
            }
        } catch (e: Exception) {
            // A non-string entry, a bad substring or a read failure lands here, and the list
            // returned holds only the entries added before the failure, which may be none.
            e.printStackTrace()
        }
        return countryList
    }
}
