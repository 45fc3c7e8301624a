/*
 * Collects a new password and checks it and its confirmation through InputTextValidation. When
 * both pass, it stores the trimmed password in shared preferences, shows a success toast and opens
 * GenderActivity.
 */
package net.ralnovio.viefit.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast

import com.zenderia.viefit.activities.GenderActivity

import kotlinx.android.synthetic.main.activity_new_password.*

import net.ralnovio.viefit.R
import net.ralnovio.viefit.utils.UtilClass
import net.ralnovio.viefit.validation.InputTextValidation

import kotlin.text.trim

class NewPasswordActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_password)
        setBtnOnClickListener()
    }

    private fun setBtnOnClickListener() {
        btnSignUp.setOnClickListener(this)
        cl_newPassword.setOnClickListener(this)
        iv_newPassBack.setOnClickListener(this)
    }

    /**
     * The view is nullable here, so a null view matches no branch and is ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnSignUp -> validatePassword()
            R.id.cl_newPassword -> UtilClass.hideSoftKeyboard(this, cl_newPassword)
            R.id.iv_newPassBack -> onBackPressed()
        }
    }

    private fun validatePassword() {
        val validation = InputTextValidation(this)
        val isPasswordValid = validation.validatePassword(editText_password, textInputLayout_password)
        // Both validators run before the combined check, so each field shows its own error. The
        // confirmation is compared using the raw, untrimmed texts, while the stored value is
        // trimmed later.
        val isConfirmPasswordValid = validation.validateConfirmPassword(
            editText_password.text.toString(),
            editText_cPassword.text.toString(),
            textInputLayout_cPassword
        )

        if (isPasswordValid && isConfirmPasswordValid) {
            savePasswordNCallNextActivity()
        }
    }

    private fun savePasswordNCallNextActivity() {
        val password: String = editText_password.text?.trim().toString()
        // Stores the password under KeyPassword. This activity is not finished after starting
        // GenderActivity, so it stays on the back stack.
        UtilClass.saveSingleStringToSharedPreference(this, "KeyPassword", password, true)
        Toast.makeText(this, getString(R.string.password_success), Toast.LENGTH_SHORT).show()
        startActivity(Intent(this, GenderActivity::class.java))
    }
}
