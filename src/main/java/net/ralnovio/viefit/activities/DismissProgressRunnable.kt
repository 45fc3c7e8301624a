/*
 * Wraps an AlertDialog so that running this Runnable dismisses that dialog.
 */
package net.ralnovio.viefit.activities

import android.support.v7.app.AlertDialog

internal class DismissProgressRunnable(private val progress : AlertDialog) : Runnable {
    override fun run() {
        progress.dismiss()
    }

}
