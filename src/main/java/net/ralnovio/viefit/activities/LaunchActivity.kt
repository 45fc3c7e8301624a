/*
 * Shows a splash screen, checks permissions through UtilClass, and after a delay opens one of
 * three screens chosen from stored preference flags. When setupPermissions returns true in
 * onCreate, the delayed hop starts at once. Otherwise navigation only starts from
 * onRequestPermissionsResult, once every entry is granted. A denial there shows a rationale dialog
 * or a toast instead. callNextActivity reads the flags and always finishes this activity.
 */
package net.ralnovio.viefit.activities

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.widget.Toast
import net.ralnovio.viefit.R
import net.ralnovio.viefit.utils.UtilClass
import net.ralnovio.viefit.utils.UtilVariables
import net.ralnovio.viefit.utils.PreferenceHelper

class LaunchActivity : AppCompatActivity() {

    companion object {
        /**
         * Delay in milliseconds, converted to Long for postDelayed, so the splash stays about
         * three seconds.
         */
        private var DELAY = 3000
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)

        if (UtilClass.setupPermissions(this, this)) {

            startNextActivity()

        }

    }

    private fun startNextActivity() {

        // Handler() binds to the looper of the calling thread, which is the main thread for both
        // callers here.
        Handler().postDelayed({

            runOnUiThread { callNextActivity() }

        }, DELAY.toLong())

    }

    fun callNextActivity() {

        val preferences = PreferenceHelper.defaultPrefs(this)

        val isLoggedIn = preferences.getBoolean("isLoggedInKey", false)

        val isRegistered = preferences.getBoolean(PreferenceHelper.KEY_IS_REGISTERED, false)

        val isDeviceConnected = preferences.getBoolean("keyIsConnected", false)

        // Branch order sets priority. Connected=true with loggedIn=false opens BaseActivity.
        // Connected=false with registered=true opens AddDeviceActivity. All three false opens
        // IntroActivity.
        when {
            isDeviceConnected -> {
                val intent = Intent(this, BaseActivity::class.java)
                startActivity(intent)
                // Each branch finishes, so Back does not return to the splash.
                finish()
            }
            isLoggedIn || isRegistered -> {

                val intent = Intent(this, AddDeviceActivity::class.java)
                startActivity(intent)
                finish()
            }
            else -> {

                val intent = Intent(this, IntroActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {

            UtilVariables.PERMISSION_REQUEST_CODE -> {

                // grantResults and permissions are matched by position, so index i names the
                // permission whose result is checked.
                for (i in grantResults.indices) {

                    // A denied entry shows the rationale dialog where Android asks for one, else the toast,
                    // and finishes this activity.
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {

                            val alertDialog = AlertDialog.Builder(
                                    this, R.style.PermissionDialogTheme)

                                    .setMessage(getString(R.string.allow_bluetooth_per_msg))
                                    .setPositiveButton(getString(R.string.allow), { _, _ ->

                                        UtilClass.setupPermissions(this, this)
                                    })

                                    .setNegativeButton(getString(android.R.string.cancel), { dialogInterface, _ ->

                                        dialogInterface.dismiss()

                                        finish()
                                    })

                                    .create()

                            alertDialog.show()
                            // The dialog's buttons ask again or finish.
                            return
                        }

                        Toast.makeText(this, getString(R.string.permissionDenied),
                                Toast.LENGTH_SHORT).show()

                        // The loop keeps running after finish, but the else-if below cannot fire
                        // because all() is now false.
                        finish()
                    }
                    // The next screen opens once, at the last entry, and only when all are granted.
                    else if (i == grantResults.lastIndex && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {

                        startNextActivity()
                    }
                }
            }
        }
    }

}
