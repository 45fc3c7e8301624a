/*
 * Shows the information screen with a custom action bar that has a back icon on the left, both
 * right icons hidden and an upper-cased title.
 */
package net.ralnovio.viefit.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import kotlinx.android.synthetic.main.activity_info.*
import net.ralnovio.viefit.R

class InfoActivity : AppCompatActivity() {
    private fun setUpActionBar() {
        actionbar_iv_left.setImageResource(R.drawable.icon_back_left)
        actionbar_iv_2right.visibility = View.GONE
        actionbar_iv_1right.visibility =View.GONE
        // toUpperCase uses the default locale, so the shown title follows the device language.
        actionbar_tv_title.text =getString(R.string.information).toUpperCase()
        actionbar_iv_left.setOnClickListener {
            onBackPressed()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)
        // Follows setContentView, since the actionbar_ views only exist once activity_info is
        // inflated.
        setUpActionBar()
    }

}
