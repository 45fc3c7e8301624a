/*
 * Validates the text of TextInputEditText fields and reports failures on the matching
 * TextInputLayout. Each validator returns true only when the input passes, and it clears any
 * earlier message by disabling the layout's error. On failure it sets a string-resource or built
 * message as the error, and most paths also enable the hint and hide the soft keyboard through
 * hideKeyboardFrom. Callers pass a field and its layout together and can combine the boolean
 * results.
 */
package net.ralnovio.viefit.validation

import android.content.Context
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.util.regex.Pattern
import net.ralnovio.viefit.R

class InputTextValidation(val context: Context) {
    /**
     * Requires at least one digit, one lowercase letter, one uppercase letter and one symbol from
     * the bracketed set, with 6 to 20 characters in total. For example, Abcde1! passes, while
     * abcde1! fails because it has no uppercase letter.
     */
    private val regexPassword = "((?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[!@#\$%^&*_+/'\"?:,(>){<}~.-]).{6,20})"

    //Validate email Id given by user
    fun validateEmail(inputEditText: TextInputEditText, textInputLayout: TextInputLayout) : Boolean {
        val input = inputEditText.text?.toString()

        val pattern = Patterns.EMAIL_ADDRESS
        // The empty check comes first so a blank field gets its own message instead of the format
        // error.
        if (input?.length==0) {
            textInputLayout.error = context.getString(R.string.emptyEmailError)
            textInputLayout.isHintEnabled=true
            hideKeyboardFrom(inputEditText)
            return false
        }else if (!pattern.matcher(input).matches()) {
            textInputLayout.error = context.getString(R.string.validEmailError)
            textInputLayout.isHintEnabled=true
            hideKeyboardFrom(inputEditText)
            return false
        }
        else{
            // Disabling the error removes any message left by an earlier failed attempt on this
            // layout.
            textInputLayout.isErrorEnabled =false
            return true
        }
    }

    //Validate users' country
    fun validateCountry(inputEditText: TextInputEditText, textInputLayout: TextInputLayout): Boolean{
        val input = inputEditText.text?.toString()
        if (input?.length==0) {
            textInputLayout.error = context.getString(R.string.emptyCountryError)
            textInputLayout.isHintEnabled=true
            hideKeyboardFrom(inputEditText)
            return false
        }else{
            textInputLayout.isErrorEnabled =false
            return true
        }
    }

    //When there is invalid input, hide keyboard from window
    private fun hideKeyboardFrom(inputEditText: View) {
        val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The view's window token ties the request to the window that holds the field. The two
        // hide flags are combined with a bitwise or.
        imm.hideSoftInputFromWindow(inputEditText.windowToken, InputMethodManager.HIDE_IMPLICIT_ONLY or InputMethodManager.HIDE_NOT_ALWAYS)
    }

    //Validate access code given by users
    fun validateAccessCode(inputEditText: TextInputEditText, textInputLayout: TextInputLayout): Boolean{
        val input="${inputEditText.text}"
        // A blank code returns without hiding the keyboard, unlike the too-short case below.
        if (input.isEmpty()) {
            textInputLayout.error = context.getString(R.string.emptyOTPError)
            textInputLayout.isHintEnabled=true
            return false
        }else if(input.length < 5){
            textInputLayout.error = context.getString(R.string.otpLimitError)
            textInputLayout.isHintEnabled=true
            hideKeyboardFrom(inputEditText)
            return false
        }
        else{
            textInputLayout.isErrorEnabled =false
            return true
        }
    }

    //Validate user's password
    fun validatePassword(inputEditText: TextInputEditText, textInputLayout: TextInputLayout): Boolean{
        val input="${inputEditText.text}"
        // The pattern is compiled on every call. matches requires the whole input to fit the
        // pattern, not just a substring of it.
        val pattern = Pattern.compile(regexPassword)
        val matcher = pattern.matcher(input)
        if (input.isEmpty()) {
            textInputLayout.error = context.getString(R.string.emptyPasswordError)
            textInputLayout.isHintEnabled=true
            hideKeyboardFrom(inputEditText)
            return false
        }else if(!matcher.matches()) {
            textInputLayout.error = context.getString(R.string.passwordError)
            textInputLayout.isHintEnabled = true
            hideKeyboardFrom(inputEditText)
            return false
        }
        else{
            textInputLayout.isErrorEnabled =false
            return true
        }
    }

    //Validate user's confirm password
    fun validateConfirmPassword(password: String, cPassword: String, textInputLayout: TextInputLayout): Boolean{
        // Emptiness is checked before the comparison, so a blank confirmation reports its own
        // message even when the password is blank too.
        if(cPassword.isEmpty()){
            textInputLayout.error = context.getString(R.string.emptyCPasswordError)
            textInputLayout.isHintEnabled=true
            return false
        }
        else if(password!=cPassword) {
            textInputLayout.error = context.getString(R.string.confirmPasswordErrorMsg)
            return false
        }

        else{
            textInputLayout.isErrorEnabled =false
            return true
        }
    }

    //Validate that an inputed text is not empty
    fun validateEmptyText(inputEditText: TextInputEditText, textInputLayout: TextInputLayout, textName: String): Boolean {
        val input="${inputEditText.text}"
        if (input.isEmpty()) {
            // The message is built from textName rather than a string resource, so a textName of
            // Name gives Enter Name.
            textInputLayout.error = "Enter $textName"
            textInputLayout.isHintEnabled=true
            hideKeyboardFrom(inputEditText)
            return false
        }else{
            textInputLayout.isErrorEnabled =false
            return true
        }
    }

}
