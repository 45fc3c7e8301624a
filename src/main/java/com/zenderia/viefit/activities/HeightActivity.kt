/*
 * Asks for height on a dial in centimetres or inches and stores it in centimetres before opening
 * the weight screen. The unit radio group sets the dial's range and the isCM flag. The progress
 * callback keeps the label in step, and onNextClick reads both the flag and the progress.
 */
package com.zenderia.viefit.activities

import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.RadioGroup
import com.sdsmdg.harjot.crollerTest.Croller
import com.sdsmdg.harjot.crollerTest.OnCrollerChangeListener
import kotlinx.android.synthetic.main.activity_height.*
import net.ralnovio.viefit.R
import net.ralnovio.viefit.utils.PreferenceHelper
import android.content.Intent

class HeightActivity : AppCompatActivity(), OnCrollerChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Bounds are whole numbers in the unit shown; the inch pair applies only while rbInch is
     * checked.
     */
    val minCM = 67
    val maxCM = 240
    val minInch = 24
    val maxInch = 95
    var isCM = true

    /**
     * A unit switch resets the dial to the new minimum rather than converting the current value,
     * so 180 cm becomes 24 in.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.rbCM -> {
                croller.min = minCM
                croller.max = maxCM
                croller.progress = minCM
                tvValue.text = croller.progress.toString()
                isCM = true
            }
            R.id.rbInch -> {
                croller.min = minInch
                croller.max = maxInch
                croller.progress = minInch
                tvValue.text = croller.progress.toString()
                isCM = false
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
        setContentView(R.layout.activity_height)
        setGenderImage(PreferenceHelper.defaultPrefs(this))
        tvTitle.text = getString(R.string.enter_height)
        croller.setOnCrollerChangeListener(this)
        // The listener is attached before check, so this check triggers onCheckedChanged, which
        // gives the dial its centimetre range and label on start.
        rgWeight.setOnCheckedChangeListener(this)
        rgWeight.check(R.id.rbCM)
        btnNext.setOnClickListener { onNextClick() }
        ibBack.setOnClickListener { onBackPressed() }
    }

    private fun setGenderImage(prefs: SharedPreferences) {
        val gender: Int? = PreferenceHelper[prefs, "keyGender"]
        // Only 0 shows the male icon; any other value, including null, shows the female one.
        when (gender) {
            0 -> ivGender.setImageResource(R.drawable.gender_m)
            else -> ivGender.setImageResource(R.drawable.gender_f)
        }
    }

    private fun onNextClick() {
        // isCM was last set by onCheckedChanged and picks whether the dial value needs converting.
        if (isCM) {
            saveHeight(croller.progress)
        } else {
            // inches to centimetres
            saveHeight((croller.progress * 2.54).toInt())
        }
        startNextActivity()
    }

    private fun saveHeight(height: Int) {
        //store in shared preferences
        val prefs = PreferenceHelper.defaultPrefs(this)
        // Always centimetres, whichever unit was shown.
        PreferenceHelper[prefs, "keyHeight"] = height
    }

    private fun startNextActivity() {
        val intent = Intent(this, WeightActivity::class.java)
        startActivity(intent)
    }
}
