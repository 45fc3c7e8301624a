/*
 * Shows the about screen and sets up the shared action bar so only the back arrow and an
 * upper-cased title remain. Tapping the feedback card builds an email send intent with a prefilled
 * recipient, subject and body, and hands it to a system chooser.
 */
package net.ralnovio.viefit.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import net.ralnovio.viefit.R

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setUpActionBar()

        val cvFeedback = findViewById<CardView>(R.id.cvFeedback)
        // Each tap builds a fresh intent, so no extras carry over between taps.
        cvFeedback.setOnClickListener {
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@support.example"))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for VieFit App Android")
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Enter your feedback here")

            // The message/rfc822 type limits the offered targets to apps that handle email rather
            // than every app that can share text.
            emailIntent.type = "message/rfc822"

            // Wrapping the intent in a chooser makes the app picker appear every time, even if the
            // user has set a default mail app.
            startActivity(Intent.createChooser(emailIntent, "Send Email"))
        }
    }

    //Set the value of action bar component
    private fun setUpActionBar() {
        val leftImageView = findViewById<ImageView>(R.id.actionbar_iv_left)
        leftImageView.setImageResource(R.drawable.icon_back_left)

        // Both right-hand icons are hidden with GONE rather than INVISIBLE, so they take no space
        // in the bar.
        val right2ImageView = findViewById<ImageView>(R.id.actionbar_iv_2right)
        right2ImageView.visibility = View.GONE

        val right1ImageView = findViewById<ImageView>(R.id.actionbar_iv_1right)
        right1ImageView.visibility = View.GONE

        findViewById<TextView>(R.id.actionbar_tv_title).text = getString(R.string.about).toUpperCase()

        // The back arrow calls onBackPressed, so it behaves exactly like the system back button.
        findViewById<ImageView>(R.id.actionbar_iv_left).setOnClickListener { onBackPressed() }
    }
}
