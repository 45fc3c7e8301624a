/*
 * Asks for weight on a dial in kilograms or pounds and stores it in kilograms before opening the
 * age screen. The unit radio group sets the dial's range and the isKG flag. The progress callback
 * updates the label, and onNextClick reads the flag and the progress together.
 */
package com.zenderia.viefit.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.RadioGroup
import com.sdsmdg.harjot.crollerTest.Croller
import com.sdsmdg.harjot.crollerTest.OnCrollerChangeListener
import kotlinx.android.synthetic.main.activity_weight.*
import net.ralnovio.viefit.R
import net.ralnovio.viefit.activities.AgeActivity
import net.ralnovio.viefit.utils.PreferenceHelper

class WeightActivity : AppCompatActivity(), OnCrollerChangeListener,
    RadioGroup.OnCheckedChangeListener {

    /**
     * Bounds are whole numbers in the unit shown; the pound pair applies only while rbLbs is
     * checked.
     */
    val minKG = 10
    val maxKG = 150
    val minLBS = 22
    val maxLBS = 333
    var isKG = true

    /**
     * A unit switch resets the dial to the new minimum instead of converting, so 150 kg becomes 22
     * lbs.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.rbKg -> {
                croller.min = minKG
                croller.max = maxKG
                croller.progress = minKG
                tvValue.text = croller.progress.toString()
                isKG = true
            }
            R.id.rbLbs -> {
                croller.min = minLBS
                croller.max = maxLBS
                croller.progress = minLBS
                tvValue.text = croller.progress.toString()
                isKG = false
            }
        }
    }

    override fun onProgressChanged(croller: Croller?, progress: Int) {
        tvValue.text = progress.toString()
    }

    override fun onStartTrackingTouch(croller: Croller?) {

    }

    override fun onStopTrackingTouch(croller: Croller?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weight)
        setGenderImage()
        tvTitle.text = getString(R.string.enter_weight)
        croller.setOnCrollerChangeListener(this)
        // Attaching the listener before check makes this check run onCheckedChanged, giving the
        // dial its kilogram range and label on start.
        rgWeight.setOnCheckedChangeListener(this)
        rgWeight.check(R.id.rbKg)
        btnNext.setOnClickListener { onNextClick() }
        ibBack.setOnClickListener { onBackPressed() }
    }

    private fun setGenderImage() {
        val prefs = PreferenceHelper.defaultPrefs(this)
        val gender: Int? = PreferenceHelper[prefs, "keyGender"]
        // Only 0 shows the male icon; any other value, including null, falls to the female one.
        when (gender) {
            0 -> ivGender.setImageResource(R.drawable.gender_m)
            else -> ivGender.setImageResource(R.drawable.gender_f)
        }
    }

    private fun onNextClick() {
        // isKG was last set by onCheckedChanged and picks whether the dial value needs converting.
        if (isKG) {
            saveData(croller.progress)
        } else {
            // pounds to kilograms
            saveData((croller.progress * 0.45359237).toInt())
        }
        startNextActivity()
    }

    private fun saveData(weight: Int) {
        //store in shared preferences
        val prefs = PreferenceHelper.defaultPrefs(this)
        // Always kilograms, whichever unit was shown.
        PreferenceHelper[prefs, "keyWeight"] = weight
    }

    private fun startNextActivity() {
        val intent = Intent(this, AgeActivity::class.java)
        startActivity(intent)
    }
}
