/*
 * Records the user's gender as an integer and opens the height screen. onCheckedChanged mirrors
 * the checked radio button in a coloured circle and icon, while onNextClick reads the group's
 * selection at click time.
 */
package com.zenderia.viefit.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.widget.RadioGroup
import kotlinx.android.synthetic.main.activity_gender.*
import net.ralnovio.viefit.R
import net.ralnovio.viefit.utils.PreferenceHelper

class GenderActivity : AppCompatActivity(), RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.rbFemale -> {
                imageCircle.background =
                    ContextCompat.getDrawable(this@GenderActivity, R.drawable.female_circle)
                genderIV.setImageResource(R.drawable.gender_f)
            }
            R.id.rbMale -> {
                imageCircle.background =
                    ContextCompat.getDrawable(this@GenderActivity, R.drawable.male_circle)
                genderIV.setImageResource(R.drawable.gender_m)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gender)
        setupViews()
    }

    private fun setupViews() {
        // The default is checked before this activity becomes the listener, so onCheckedChanged
        // does not run for it.
        rgGender.check(R.id.rbMale)
        rgGender.setOnCheckedChangeListener(this)
        btnNext.setOnClickListener { onNextClick() }
    }

    private fun onNextClick() {
        // Any id other than rbMale maps to 1, including -1 if nothing were checked.
        val gender = when (rgGender.checkedRadioButtonId) {
            R.id.rbMale -> 0 //Male
            else -> 1 //Female
        }
        saveGender(gender)
        startActivity(Intent(this, HeightActivity::class.java))
    }

    private fun saveGender(gender: Int) {
        //store in shared preferences
        val prefs = PreferenceHelper.defaultPrefs(this)
        // HeightActivity and WeightActivity read this key and show the male icon only when it is
        // 0.
        PreferenceHelper[prefs, "keyGender"] = gender
    }
}
