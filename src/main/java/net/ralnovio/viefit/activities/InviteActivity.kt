/*
 * Shows the signed-in user's invitees in a list and lets them invite someone new by first name,
 * last name and email. On opening, the screen creates one shared progress dialog and then loads
 * the invite list. The invite button checks the form, posts the new invitee and, on success,
 * reloads the list through the same loading path. Both requests run on an IO thread and report
 * back on the main thread. They are held in one disposable container so that they can be dropped
 * together when the screen closes.
 */
package net.ralnovio.viefit.activities

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_invite.*
import net.ralnovio.viefit.R
import net.ralnovio.viefit.adapters.InviteUsersAdapter
import net.ralnovio.viefit.apiCall.APICalls
import net.ralnovio.viefit.utils.UtilClass
import net.ralnovio.viefit.validation.InputTextValidation
import net.ralnovio.viefit.utils.PreferenceHelper
import net.ralnovio.viefit.utils.PreferenceHelper.get

class InviteActivity : AppCompatActivity(),View.OnClickListener {
    /**
     * Created in initViews before the first request, because getInvitesAPI shows or dismisses it
     * straight away; the load and create flows share it.
     */
    private lateinit var progressDialog: AlertDialog
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite)
        initViews()
        initializeViewClicks()
    }

    private fun initViews() {
        // This must come before getInvitesAPI, because that call reads progressDialog while it is
        // not yet initialised.
        progressDialog = UtilClass.showCustomProgressDialog(this)
        getInvitesAPI()
        // The list arrives asynchronously on the main thread after onCreate returns, so the layout
        // manager is in place before any adapter is set.
        recyclerView_invites.layoutManager = LinearLayoutManager(this)

    }

    private fun initializeViewClicks() {
        btnInvite.setOnClickListener(this)
        cl_invite.setOnClickListener(this)
        iv_invite_back.setOnClickListener(this)

    }

    private fun checkValidation(): Boolean {
        val inputTextValidation = InputTextValidation(this)
        // every field is validated so that all errors are shown at once
        return inputTextValidation.validateEmptyText(
            editText_firstName,
            textInputLayout_firstName,
            getString(R.string.first_name)
        ) and
                inputTextValidation.validateEmptyText(
                    editText_lastName,
                    textInputLayout_lastName,
                    getString(R.string.last_name)
                ) and
                inputTextValidation.validateEmail(editText_invite_email, textInputLayout_invite_email)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnInvite -> {
                if (checkValidation())
                    createInvitesAPI()
            }
            R.id.iv_invite_back -> onBackPressed()


            R.id.cl_invite -> {
                UtilClass.hideSoftKeyboard(this, cl_invite)
            }


        }
    }

    //region GetInviteAPI
    private fun getInvitesAPI() {
        // If no auth token is stored, or it is blank, nothing is requested and no message is
        // shown.
        val token = PreferenceHelper.defaultPrefs(this)["KeyAuthToken", ""]
        if (!token.isNullOrBlank()) {

            if (!UtilClass.isNetworkAvailable(this)) {
                UtilClass.showSnackBar(
                    findViewById(android.R.id.content),
                    getString(R.string.noNetworkErrorMsg),
                    getString(R.string.retryMsg)
                ) { getInvitesAPI() }
                // The dialog is dismissed even though this path did not show it, because a reload
                // after a create arrives with the create's dialog still up.
                UtilClass.dismissCustomProgressDialog(progressDialog)
                return
            }
            // This guard skips a second show when the dialog is already up from a create.
            if (!progressDialog.isShowing) progressDialog.show()

            val token = "Bearer $token"
            // subscribeOn sends the request to the IO pool wherever it sits in the chain, and
            // observeOn delivers both callbacks on the main thread so they can touch views.
            disposables.add(APICalls().getAPIService().getInvitesList(token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { onInviteResponseSuccess(it) },
                    { onInviteResponseFailure(it) }))
        }
    }

    private fun onInviteResponseFailure(error: Throwable) {
        UtilClass.dismissCustomProgressDialog(progressDialog)
        // The snackbar shows the raw throwable text, and its OK action does nothing.
        UtilClass.showSnackBar(
            findViewById(android.R.id.content),
            error.toString(),
            getString(android.R.string.ok)
        ) {}
    }

    private fun onInviteResponseSuccess(response: JsonArray) {
        UtilClass.dismissCustomProgressDialog(progressDialog)
        // An empty list only shows a toast and leaves any adapter already set in place, so rows
        // shown earlier stay visible.
        if (response.size() > 0) {
            recyclerView_invites.adapter = InviteUsersAdapter(response.asJsonArray)
        } else {
            UtilClass.showToast(this, getString(R.string.no_invitee_available_msg))
        }
    }
    //endregion

    //region CreateInvites
    private fun createInvitesAPI() {
        val token = PreferenceHelper.defaultPrefs(this)["KeyAuthToken", ""]
        if (!token.isNullOrBlank()) {

            // Unlike the load path, nothing needs dismissing here because the dialog is shown only
            // after this check passes.
            if (!UtilClass.isNetworkAvailable(this)) {
                UtilClass.showSnackBar(
                    findViewById(android.R.id.content),
                    getString(R.string.noNetworkErrorMsg),
                    getString(R.string.retryMsg)
                ) { createInvitesAPI() }
                return
            }
            // This show is unconditional; onCreateResponseSuccess relies on the dialog still being
            // up when it starts the reload.
            progressDialog.show()

            // The stored token gets the "Bearer " prefix, so a token such as abc is sent as
            // "Bearer abc".
            val token = "Bearer $token"
            disposables.add(APICalls().getAPIService().createInvite(token, getDetails())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { onCreateResponseSuccess(it) },
                    { onCreateResponseFailure(it) }))
        }
    }

    /**
     * Builds the request body from the trimmed text of the three fields, so a first name typed as
     * "  Ann " is sent as "Ann".
     */
    private fun getDetails(): JsonObject {
        return JsonObject().apply {
            addProperty("first_name", "${editText_firstName.text?.toString()?.trim()}")
            addProperty("last_name", "${editText_lastName.text?.toString()?.trim()}")
            addProperty("invitee_email", "${editText_invite_email.text?.toString()?.trim()}")
        }
    }

    private fun onCreateResponseFailure(error: Throwable) {
        error.printStackTrace()
        Log.d("Error", Unit.toString())
        UtilClass.dismissCustomProgressDialog(progressDialog)
        UtilClass.showSnackBar(
            findViewById(android.R.id.content),
            "Something went wrong. Try again!",
            getString(android.R.string.ok)
        ) {}
    }

    private fun onCreateResponseSuccess(response: JsonObject) {
        // The create's progress dialog is left showing on purpose; the reload below reuses it and
        // dismisses it when the list returns (or at once when offline), so the new invitee appears
        // from the server list.
        getInvitesAPI()
        // This toast appears as soon as the reload starts, before the refreshed list arrives.
        UtilClass.showToast(this, getString(R.string.created_new_invitee))
    }
    //endregion

    override fun onDestroy() {
        // Requests still under way are dropped, so their callbacks never touch this closed screen.
        disposables.clear()
        super.onDestroy()
    }
}
