/*
 * Collects a birth year with a dial, turns it into an age, then registers the user and requests an
 * access token before opening AddDeviceActivity. The Next button leads to onDoneClick, then
 * callRegisterAPI, onResponseSuccess, getAuthToken and onAuthResponseSuccess, each step starting
 * the next only on success. All data passes through the default SharedPreferences: the request
 * bodies are read from stored keys, and the response fields and token are written back. One
 * progress dialog stays open across both requests and is closed by either failure handler or when
 * the token response arrives.
 */
package net.ralnovio.viefit.activities

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.google.gson.JsonObject
import com.sdsmdg.harjot.crollerTest.Croller
import com.sdsmdg.harjot.crollerTest.OnCrollerChangeListener
import com.yc.pedometer.utils.CalendarUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import khronos.toDate
import khronos.toString

import kotlinx.android.synthetic.main.activity_age.*

import net.ralnovio.viefit.R
import net.ralnovio.viefit.apiCall.APICalls
import net.ralnovio.viefit.utils.UtilClass

import net.ralnovio.viefit.utils.PreferenceHelper.defaultPrefs
import net.ralnovio.viefit.utils.PreferenceHelper.set

class AgeActivity : AppCompatActivity(), OnCrollerChangeListener {

    /**
     * The year shown at dial progress 0; each progress value is added to it both for the label and
     * for the saved age.
     */
    val minBirthYear = 1915
    val maxBirthYear  = 2015
    /**
     * Shown before the register request and dismissed only by a failure handler or
     * onAuthResponseSuccess, so it stays up between the two requests.
     */
    private lateinit var progressDialog: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_age)
        // Must exist before any click reaches callRegisterAPI, since the lateinit field is read
        // there.
        progressDialog = UtilClass.showCustomProgressDialog(this)

        val prefs = defaultPrefs(this)
        setGenderImage(prefs)
        croller.setOnCrollerChangeListener(this)
        // Matches dial progress 0 until onProgressChanged first fires.
        tvValue.text = minBirthYear.toString()
        tvTitle.text = getString(R.string.enter_age)
        btnNext.setOnClickListener {
            onDoneClick()
        }
        ibBack.setOnClickListener {
            onBackPressed()
        }

    }

    private fun onDoneClick() {
        // The current date is formatted to yyyyMMdd and parsed back only to extract its year.
        val curDate= CalendarUtils.getCalendar(0).toDate("yyyyMMdd")
        val year = curDate.toString("yyyy").toIntOrNull()
        if(year != null){
            // The dial's progress is an offset from minBirthYear, so it picks a birth year: progress 75
            // shows 1990, and the age stored is the current year minus 1990. If the current year
            // can't be parsed as a number, nothing is saved and no request is sent.
            val age = year - (minBirthYear + croller.progress)
            defaultPrefs(this)["keyAge"] = age
            callRegisterAPI()
        }
    }

    private fun setGenderImage(prefs: SharedPreferences) {
        // The default -1 means a missing gender, like any value other than 0, shows the female
        // image.
        val gender = prefs.getInt("keyGender", -1)
        if (gender == 0) {
            ivGender.setImageResource(R.drawable.gender_m)
        } else {
            ivGender.setImageResource(R.drawable.gender_f)
        }
    }

    override fun onProgressChanged(croller: Croller?, progress: Int) {
        // Only the label follows the dial; the age is computed from progress when Next is clicked.
        tvValue.text = (minBirthYear + progress).toString()
    }

    override fun onStartTrackingTouch(croller: Croller?) {
    }

    override fun onStopTrackingTouch(croller: Croller?) {
    }

    /**
     * Missing strings become empty and missing numbers 0, except country, which falls back to
     * "Hong Kong"; keyAge is the only value written by this class.
     */
    private fun getJsonDataFromStoredPref(): JsonObject {
        val prefs = defaultPrefs(this)
        val email = prefs.getString("KeyEmail", "")
        val inviteCode = prefs.getString("KeyAccessCode", "")
        // Any stored value other than 0 is sent as "female"; a missing key reads as 0 and is sent
        // as "male".
        val gender = if (prefs.getInt("keyGender", 0) == 0) "male" else "female"
        val country = prefs.getString("KeyCountry", "Hong Kong")
        val password = prefs.getString("KeyPassword", "")
        val height = prefs.getInt("keyHeight", 0)
        val weight = prefs.getInt("keyWeight", 0)
        val age = prefs.getInt("keyAge", 0)

        val json = JsonObject()
        json.addProperty("email", email as String)
        json.addProperty("invite_code", inviteCode as String)
        json.addProperty("password", password as String)
        json.addProperty("country", country as String)
        json.addProperty("gender", gender)
        json.addProperty("height", height)
        json.addProperty("weight", weight)
        json.addProperty("age", age)
        return json
    }

    /**
     * Needs KeyPassword still stored, which is why onAuthTokenResponse removes it only after a
     * token arrives.
     */
    private fun getAuthDetails(): JsonObject {
        val prefs = defaultPrefs(this)
        val email = prefs.getString("KeyEmail", "")
        val password = prefs.getString("KeyPassword", "")

        val json = JsonObject()
        json.addProperty("username", email as String)
        json.addProperty("grant_type", "password")
        json.addProperty("client_id", "1")
        json.addProperty("client_secret", "YOUR_CLIENT_SECRET")
        json.addProperty("password", password as String)
        json.addProperty("scope", "*")
        return json
    }

    private fun callRegisterAPI(){
        // With no network nothing is sent and the dialog is not shown; the snackbar's retry calls
        // this method again.
        if (!UtilClass.isNetworkAvailable(this)) {
            val view: View = findViewById(android.R.id.content)
            val message = getString(R.string.noNetworkErrorMsg)
            val buttonText = getString(R.string.retryMsg)
            UtilClass.showSnackBar(view, message, buttonText, { callRegisterAPI() })
        } else {
            progressDialog.show()
            val json = getJsonDataFromStoredPref()
            // subscribeOn runs the request on an IO thread and observeOn delivers results on the
            // main thread, so the handlers can touch views.
            APICalls().getAPIService().registerUser(json)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ response ->
                        onResponseSuccess(response)
                    }, { error ->
                        onResponseFailure(error)
                    })
        }
    }

    /**
     * A null or JsonNull field aborts the remaining assignments through the catch, yet the token
     * request still runs and the dialog stays open.
     */
    private fun onResponseSuccess(response: JsonObject?) {
        val prefs = defaultPrefs(this)
        try {
            prefs["KeyUserType"] = response?.get("type")?.asString
            prefs["KeyFirstName"] = response?.get("first_name")?.asString
            prefs["KeyLastName"] = response?.get("last_name")?.asString
        }
        catch (e:Exception){
            print(e.localizedMessage)
        }
        getAuthToken()
    }

    /**
     * A missing error message is shown as the text "null".
     */
    private fun onResponseFailure(error: Throwable?) {
        UtilClass.dismissCustomProgressDialog(progressDialog)
        val view: View = findViewById(android.R.id.content)
        val message = error?.message.toString()
        val buttonText = getString(android.R.string.ok)
        UtilClass.showSnackBar(view, message, buttonText,{})
    }

    /**
     * The retry here repeats only the token request, since registration already succeeded.
     */
    private fun getAuthToken() {
        if (!UtilClass.isNetworkAvailable(this)) {
            val view: View = findViewById(android.R.id.content)
            val message = getString(R.string.noNetworkErrorMsg)
            val buttonText = getString(R.string.retryMsg)
            UtilClass.showSnackBar(view, message, buttonText, { getAuthToken() })
        } else {
            val json = getAuthDetails()
            APICalls().getAPIService()
                    .getAuthToken(json)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ result ->
                        onAuthResponseSuccess(result)
                    }, { error ->
                        onAuthResponseFailure(error)
                    })
        }
    }

    private fun onAuthResponseSuccess(response: JsonObject?) {
        try {
            // Dismissed before parsing, so a response without access_token leaves the user on this
            // screen with no message.
            UtilClass.dismissCustomProgressDialog(progressDialog)
            val token = response?.get("access_token")?.asString
            token?.let { onAuthTokenResponse(it) }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onAuthTokenResponse(token: String) {
        // A blank token leaves every preference unchanged and the screen open.
        if (!token.isNullOrBlank()) {
            val prefs = defaultPrefs(this)
            prefs["KeyAuthToken"] = token
            prefs["KeyIsRegistered"] = true
            // The password was kept only for the register and token requests.
            prefs.edit().remove("KeyPassword").apply()
            // The clear-task flags together with finish remove this screen from the back stack, so
            // Back cannot return to registration.
            startActivity(Intent(this, AddDeviceActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
    }

    private fun onAuthResponseFailure(error: Throwable?) {
        UtilClass.dismissCustomProgressDialog(progressDialog)
        val view: View = findViewById(android.R.id.content)
        val message = error?.message.toString()
        val buttonText = getString(android.R.string.ok)
        UtilClass.showSnackBar(view, message, buttonText, {})
    }

}
