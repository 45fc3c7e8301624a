/*
 * Static helpers shared across screens: number and unit formatting, superscript spans, a network
 * check, snackbars, toasts, a progress dialog, keyboard hiding, Bluetooth and location permission
 * requests, and default SharedPreferences access. Everything sits in a companion object, so
 * callers use UtilClass.method without an instance, and no state is kept between calls. Both
 * preference helpers go through getSharedPreference, so a value saved by
 * saveSingleStringToSharedPreference is read back by getSingleStringToSharedPreference under the
 * same key. setupPermissions sends UtilVariables.PERMISSION_REQUEST_CODE, which the calling
 * activity must match in its permission-result handling.
 */
package net.ralnovio.viefit.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import net.ralnovio.viefit.R

class UtilClass {

    companion object {
        const val caloriesId = 176

        /**
         * Always uses US grouping regardless of device locale, e.g. 12345 becomes "12,345".
         */
        fun getNumberFormatString(number: Int?): String {
            return NumberFormat.getNumberInstance(Locale.US).format(number)
        }

        /**
         * Appends a space and the degree-Celsius sign, e.g. "21" becomes "21 °C".
         */
        fun getStringWithCelsius(str: String): String{
            val resultString = StringBuilder()
            resultString.append(str)
            resultString.append(" ")
            resultString.append("\u00B0C")
            return resultString.toString()
        }

        /**
         * The unit is the last unit.length characters of "text unit"; for text "5" and unit "km"
         * the spans cover indices 2 to 4, so only "km" is raised and half-size, not the space. An
         * empty unit gives zero-length spans and no styling.
         */
        fun getSuperScriptText(text: String, textView: TextView, unit: String) {
            val ss = SpannableStringBuilder("$text $unit")
            ss.setSpan(SuperscriptSpan(), ss.length - unit.length, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ss.setSpan(RelativeSizeSpan(0.5f), ss.length - unit.length, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.text = ss
        }

        /**
         * Same styling as getSuperScriptText, but returns the builder so the caller can place it
         * anywhere.
         */
        fun getSuperScriptString(text: String, unit: String): SpannableStringBuilder {
            val ss = SpannableStringBuilder("$text $unit")
            ss.setSpan(SuperscriptSpan(), ss.length - unit.length, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ss.setSpan(RelativeSizeSpan(0.5f), ss.length - unit.length, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return ss
        }

        // check if the networkIsAvailable
        fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            // getSystemService can return null, and then this check fails and the method reports
            // no network.
            if (connectivityManager is ConnectivityManager) {
                val networkInfo = connectivityManager.activeNetworkInfo
                // A null active network (nothing connected) also counts as offline.
                return networkInfo?.isConnected ?: false
            }
            return false
        }

        // show an indefinite snackbar whose action runs the retry function
        fun showSnackBar(view: View, message: String, buttonText: String, retryFunction: () -> Unit) {
            // Any exception while building or showing is printed and swallowed, so the caller gets
            // no signal of failure.
            try {
                // Indefinite: stays on screen until the action is tapped or something else
                // dismisses it.
                val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
                // The label is upper-cased, and the retry runs before the snackbar is dismissed.
                snackbar.setAction(buttonText.toUpperCase()) {
                            retryFunction()
                            snackbar.dismiss()
                        }
                // Get the Snackbar's view
                val layout = snackbar.view
                // Set the Snackbar's background color
                layout.setBackgroundColor(Color.GRAY)

                snackbar.show()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        //show toast message
        fun showToast(context: Context, message: String) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }

        //get the default shared preferences
        fun getSharedPreference(context: Context): SharedPreferences {
            return PreferenceManager.getDefaultSharedPreferences(context)
        }

        // show custom progress dialog and return the progress instance
        fun showCustomProgressDialog(context: Context): AlertDialog {
            // Builds the dialog without showing it; the caller must call show() and later pass it
            // to dismissCustomProgressDialog.
            val builder = AlertDialog.Builder(context)
            val inflater = LayoutInflater.from(context)
            // Inflated with a null parent, so the layout root's own layout parameters are not
            // applied against a container.
            val dialogLayout = inflater.inflate(R.layout.custom_progressbar, null)
            val dialog = builder.create()
            // Transparent window background, so only the inflated layout's own background is
            // visible.
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.setView(dialogLayout)
            // Outside taps do not close it; back-press cancelling is left at the dialog's default.
            dialog.setCanceledOnTouchOutside(false)

            return dialog
        }

        // Dismiss the progress dialog
        fun dismissCustomProgressDialog(progressDialog: AlertDialog) {
            progressDialog.isShowing
            progressDialog.dismiss()
        }

        fun hideSoftKeyboard(context: Context, view: View) {
            // Hides whatever keyboard is attached to the view's window; flag 0 applies no extra
            // conditions.
            val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }

        /**
         * Returns true only when all four Bluetooth and location permissions are already granted;
         * otherwise it requests just the missing ones and returns false, so the caller must
         * continue from the permission-result callback. If only fine location is missing, the
         * request array holds that one entry.
         */
        fun setupPermissions(context: Context, activity: Activity): Boolean {
            val permissionBT = ContextCompat.checkSelfPermission(context,Manifest.permission.BLUETOOTH)
            val permissionAdmin = ContextCompat.checkSelfPermission(context,Manifest.permission.BLUETOOTH_ADMIN)
            val permissionCoarse = ContextCompat.checkSelfPermission(context,Manifest.permission.ACCESS_COARSE_LOCATION)
            val permissionFine = ContextCompat.checkSelfPermission(context,Manifest.permission.ACCESS_FINE_LOCATION)
            val permissionList: MutableList<String> = ArrayList()
            if (permissionBT != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.BLUETOOTH)
            }
            if (permissionAdmin != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.BLUETOOTH_ADMIN)
            }
            if (permissionFine != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            if (permissionCoarse != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            }

            return if (permissionList.isEmpty() || permissionList.size<=0) {
                true
            } else {
                ActivityCompat.requestPermissions(activity,permissionList.toTypedArray(),UtilVariables.PERMISSION_REQUEST_CODE)
                false
            }
        }

        /**
         * isStringData chooses putString or putInt, and value must be of that type or the cast
         * throws ClassCastException. apply() writes asynchronously, and the method returns true in
         * every case that does not throw.
         */
        fun saveSingleStringToSharedPreference(context: Context, key: String, value: Any, isStringData: Boolean): Boolean {
            val editor = getSharedPreference(context).edit()
            if (isStringData)
                editor?.putString(key, value as String)
            else
                editor?.putInt(key, value as Int)
            editor?.apply()
            return true
        }

        /**
         * The return type varies: a String, an Int, or Boolean false when the key is empty, so
         * callers must cast. A missing string key yields the R.string.emptyStr resource, and a
         * missing int key yields 0.
         */
        fun getSingleStringToSharedPreference(context: Context, key: String, isStringValue: Boolean): Any {
            return if (key.isNotEmpty()) {
                if (isStringValue)
                    getSharedPreference(context).getString(key, context.getString(R.string.emptyStr))!!
                else
                    getSharedPreference(context).getInt(key, 0)
            } else false
        }

        /**
         * Keeps the current time of day and moves back daysAgo days, crossing month and year
         * boundaries as needed; a negative argument moves forward.
         */
        fun getDaysAgo(daysAgo: Int): Date {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_YEAR, -daysAgo)

            return calendar.time
        }
    }
}
