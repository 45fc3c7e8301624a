package net.ralnovio.viefit.activities

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.View

import kotlinx.android.synthetic.main.activity_step_tab.*

import net.ralnovio.viefit.R
import net.ralnovio.viefit.fragments.StepsMonthFragment
import net.ralnovio.viefit.fragments.StepsTodayFragment
import net.ralnovio.viefit.fragments.StepsWeekFragment

class StepTabActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_step_tab)
        setUpActionBar()
        strip_container.adapter = SectionsPagerAdapter(supportFragmentManager)


        //Let ViewPager and NavigationTabStrip communicate with each other
        // The adapter is set first, so the strip is linked to a pager that already has its pages.
        navigationTabStrip.setViewPager(strip_container)

    }

    private fun setUpActionBar() {
        actionbar_iv_left.setImageResource(R.drawable.icon_back_left)
        actionbar_iv_2right.visibility = View.GONE
        actionbar_iv_1right.visibility = View.GONE
        actionbar_tv_title.text = getString(R.string.steps).toUpperCase()
        actionbar_iv_left.setOnClickListener { onBackPressed() }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_step_tab, menu)
        return true
    }

    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            // Maps page 0 to today, 1 to week and 2 to month; any other position falls back to the
            // today page.
            when (position + 1) {
                1 -> return StepsTodayFragment()
                2 -> return StepsWeekFragment()
                3 -> return StepsMonthFragment()
            }
            return StepsTodayFragment()
        }

        override fun getCount(): Int { // Show 3 total pages for the tab strip.
            // Must match the three branches in getItem; a higher count without a new branch would
            // add extra today pages.
            return 3
        }
    }
}
