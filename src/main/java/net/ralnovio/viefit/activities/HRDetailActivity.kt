/*
 * Shows today's heart-rate readings on one screen. onCreate opens the UTESQLOperate store and
 * computes an age-based maximum rate from preferences. It then loads today's 24-hour rate records.
 * Those records fill the minimum and maximum labels, a line chart and six zone progress bars,
 * whose percentages come from counts per zone. The store and the maximum must be set before the
 * fetch, because the query and the zone thresholds read them. If the result is missing or empty,
 * only the action bar is set up.
 */
package net.ralnovio.viefit.activities

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.yc.pedometer.info.Rate24HourDayInfo
import com.yc.pedometer.sdk.UTESQLOperate
import com.yc.pedometer.utils.CalendarUtils

import java.util.ArrayList

import khronos.toDate
import khronos.toString

import kotlinx.android.synthetic.main.activity_hrdetail.*

import net.ralnovio.viefit.R
import net.ralnovio.viefit.utils.UtilClass

import net.ralnovio.viefit.utils.PreferenceHelper

class HRDetailActivity : AppCompatActivity() {

    /**
     * Base for the age-adjusted maximum, computed as 220 minus age.
     */
    private val highestHeartRate = 220
    /**
     * Holds 220 until onCreate subtracts the stored age. Every zone threshold is a fraction of
     * this value.
     */
    private var heartRangeRate = highestHeartRate
    /**
     * Stays null until onCreate. The query reaches it through a safe call, so a null store gives a
     * null list and an early return.
     */
    private var mySQLOperate: UTESQLOperate? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set before fetchTodayHRData, which reads it. setContentView must also run first,
        // because the fetch looks up views by id.
        mySQLOperate = UTESQLOperate.getInstance(applicationContext)
        setContentView(R.layout.activity_hrdetail)
        val preferences = PreferenceHelper.defaultPrefs(this)
        // A missing age defaults to 0, which leaves the maximum at 220. Age 30 gives 190.
        val age = preferences.getInt("keyAge", 0)
        heartRangeRate = highestHeartRate-age
        fetchTodayHRData()
        setUpActionBar()
    }

    private fun fetchTodayHRData(){
        // The safe cast yields null if the query result is not a List. Together with a null store,
        // this leads to the early return below.
        val todayTimeList: List<Rate24HourDayInfo>? =
            mySQLOperate?.query24HourRateDayInfo(CalendarUtils.getCalendar(0)) as? List<Rate24HourDayInfo>
        // Returning here on null or empty also guarantees that the later percentage divisions by
        // list size never divide by zero.
        if (todayTimeList.isNullOrEmpty()) {
            return
        }
        // Readings are ordered by rate only.
        val min: Rate24HourDayInfo? = todayTimeList?.minWith(MinHeartRateComparator)

        if (min!=null) {
            // Passes the lowest rate, the tvMinimum view and the bpm string to the shared
            // UtilClass helper.
            UtilClass.getSuperScriptText(min.rate.toString(), findViewById<AppCompatTextView>(R.id.tvMinimum), getString(R.string.bpm))
        }
        val max: Rate24HourDayInfo? = todayTimeList?.maxWith(MaxHeartRateComparator)
        if (max!=null) {
            UtilClass.getSuperScriptText(max.rate.toString(), findViewById<AppCompatTextView>(R.id.tvMaximum), getString(R.string.bpm))
        }
        // Parses today's date string from CalendarUtils with the yyyyMMdd pattern and shows it in
        // day, short month and year form.
        findViewById<TextView>(R.id.tv_hr_date).text =
            CalendarUtils.getCalendar(0).toDate("yyyyMMdd").toString("dd MMM yyyy")
        if (todayTimeList != null) {
            loadChart(todayTimeList)
            // One counter per zone. Each reading adds to at most one of them.
            var countExtremity : Int = 0
            var countAnaerobic : Int = 0
            var countCardiopalmonary : Int = 0
            var countFatBurning : Int = 0
            var countStressRelieving : Int = 0
            var countTranquilization : Int = 0
            // Count readings per zone, as fractions of the age-based maximum heart rate
            todayTimeList.forEach {
                // The first matching branch wins. Lower bounds are inclusive and upper bounds
                // exclusive, except the top zone, which also includes the maximum itself. Readings
                // above the maximum or below 25% match no branch, yet they still count in the list
                // size used for percentages.
                when {
                    // With a maximum of 190, a rate of 171 to 190 lands here, because 0.9 × 190 =
                    // 171.
                    it.rate.toFloat() >= (heartRangeRate.toFloat())*0.9 && it.rate <=heartRangeRate -> countExtremity += 1
                    it.rate.toFloat() >= (heartRangeRate.toFloat())*0.8 && it.rate.toDouble() < (heartRangeRate.toFloat())*0.9 -> countAnaerobic += 1
                    it.rate.toFloat() >= (heartRangeRate.toFloat())*0.7 && it.rate.toDouble() < (heartRangeRate.toFloat())*0.8 -> countCardiopalmonary += 1
                    it.rate.toFloat() >= (heartRangeRate.toFloat())*0.6 && it.rate.toDouble() < (heartRangeRate.toFloat())*0.7 -> countFatBurning += 1
                    it.rate.toFloat() >= (heartRangeRate.toFloat())*0.5 && it.rate.toDouble() < (heartRangeRate.toFloat())*0.6 -> countStressRelieving += 1
                    // With a maximum of 190, this branch covers 47.5 up to but not including 95. A
                    // reading of 40 is counted in no zone.
                    it.rate.toFloat() >= (heartRangeRate.toFloat())*0.25 && it.rate.toDouble() < (heartRangeRate.toFloat())*0.5 -> countTranquilization += 1
                }
            }
            // Loops over every HRStatus value. Each branch writes its title, drawable and
            // percentage into the child views of its own included layout.
            HRStatus.values().forEach {
                when (it) {
                    HRStatus.EXTREMITY -> {
                        // Integer arithmetic truncates the share. For example, 3 of 8 readings
                        // gives 300 / 8 = 37, so the shown text is a whole number converted to a
                        // float.
                        val newExtremity = (countExtremity*100/todayTimeList.size)
                        findViewById<View>(R.id.viewExtremity).findViewById<AppCompatTextView>(R.id.hrPbTitle).text = it.title
                        findViewById<View>(R.id.viewExtremity).findViewById<ProgressBar>(R.id.hrProgress).setProgressDrawable(ContextCompat.getDrawable(this@HRDetailActivity, R.drawable.rounded_corner_pb_extremity))
                        findViewById<View>(R.id.viewExtremity).findViewById<ProgressBar>(R.id.hrProgress).progress = newExtremity
                        findViewById<View>(R.id.viewExtremity).findViewById<AppCompatTextView>(R.id.tvHRPer).text = String.format(getString(R.string.two_decimal), newExtremity.toFloat()) +"% "

                    }
                    HRStatus.ANAEROBIC -> {
                        val newAnaerobic = (countAnaerobic*100/todayTimeList.size)
                        findViewById<View>(R.id.viewAnarobic).findViewById<AppCompatTextView>(R.id.hrPbTitle).text = it.title
                        findViewById<View>(R.id.viewAnarobic).findViewById<ProgressBar>(R.id.hrProgress).setProgressDrawable(ContextCompat.getDrawable(this@HRDetailActivity, R.drawable.rounded_corner_pb_anaerobic))
                        findViewById<View>(R.id.viewAnarobic).findViewById<ProgressBar>(R.id.hrProgress).progress = newAnaerobic
                        findViewById<View>(R.id.viewAnarobic).findViewById<AppCompatTextView>(R.id.tvHRPer).text = String.format(getString(R.string.two_decimal), newAnaerobic.toFloat()) +"% "
                    }
                    HRStatus.CARDIOPALMONARY -> {
                        val newCardiopalmonary = (countCardiopalmonary*100/todayTimeList.size)
                        findViewById<View>(R.id.viewCardioP).findViewById<AppCompatTextView>(R.id.hrPbTitle).text = it.title
                        findViewById<View>(R.id.viewCardioP).findViewById<ProgressBar>(R.id.hrProgress).setProgressDrawable(ContextCompat.getDrawable(this@HRDetailActivity, R.drawable.rounded_corner_pb_cardiopalmonary))
                        findViewById<View>(R.id.viewCardioP).findViewById<ProgressBar>(R.id.hrProgress).progress = newCardiopalmonary
                        findViewById<View>(R.id.viewCardioP).findViewById<AppCompatTextView>(R.id.tvHRPer).text = String.format(getString(R.string.two_decimal), newCardiopalmonary.toFloat()) +"% "
                    }
                    HRStatus.FATBURNING -> {
                        val newFatBurning = (countFatBurning*100/todayTimeList.size)
                        findViewById<View>(R.id.viewFatBurning).findViewById<AppCompatTextView>(R.id.hrPbTitle).text = it.title
                        findViewById<View>(R.id.viewFatBurning).findViewById<ProgressBar>(R.id.hrProgress).setProgressDrawable(ContextCompat.getDrawable(this@HRDetailActivity, R.drawable.rounded_corner_pb_fatburning))
                        findViewById<View>(R.id.viewFatBurning).findViewById<ProgressBar>(R.id.hrProgress).progress = newFatBurning
                        findViewById<View>(R.id.viewFatBurning).findViewById<AppCompatTextView>(R.id.tvHRPer).text = String.format(getString(R.string.two_decimal), newFatBurning.toFloat()) +"% "
                    }
                    HRStatus.STRESSRELIEVING -> {
                        val newStressRelieving = (countStressRelieving*100/todayTimeList.size)
                        findViewById<View>(R.id.viewStressRelieving).findViewById<AppCompatTextView>(R.id.hrPbTitle).text = it.title
                        findViewById<View>(R.id.viewStressRelieving).findViewById<ProgressBar>(R.id.hrProgress).setProgressDrawable(ContextCompat.getDrawable(this@HRDetailActivity, R.drawable.rounded_corner_pb_stress))
                        findViewById<View>(R.id.viewStressRelieving).findViewById<ProgressBar>(R.id.hrProgress).progress = newStressRelieving
                        findViewById<View>(R.id.viewStressRelieving).findViewById<AppCompatTextView>(R.id.tvHRPer).text = String.format(getString(R.string.two_decimal), newStressRelieving.toFloat()) +"% "
                    }
                    HRStatus.TRANQUILIZATION -> {
                        val newTranquilization = (countTranquilization*100/todayTimeList.size)
                        findViewById<View>(R.id.viewTran).findViewById<AppCompatTextView>(R.id.hrPbTitle).text = it.title
                        // Unlike the other branches, this one sets the progress before replacing
                        // the drawable. It also tints the indeterminate drawable with the status's
                        // color resource.
                        findViewById<View>(R.id.viewTran).findViewById<ProgressBar>(R.id.hrProgress).progress= newTranquilization
                        findViewById<View>(R.id.viewTran).findViewById<ProgressBar>(R.id.hrProgress).setProgressDrawable(ContextCompat.getDrawable(this@HRDetailActivity, R.drawable.rounded_corner_progress_bar))
                        findViewById<View>(R.id.viewTran).findViewById<ProgressBar>(R.id.hrProgress).indeterminateDrawable.setColorFilter(ContextCompat.getColor(this@HRDetailActivity,it.color), PorterDuff.Mode.SRC_IN)
                        findViewById<View>(R.id.viewTran).findViewById<AppCompatTextView>(R.id.tvHRPer).text = String.format(getString(R.string.two_decimal), newTranquilization.toFloat()) +"% "
                    }
                }
            }
        }
    }

    /**
     * Sets up the shared action bar layout. The left icon becomes a back arrow that calls
     * onBackPressed, both right icons are hidden, and the title is uppercased.
     */
    private fun setUpActionBar(){
        findViewById<ImageView>(R.id.actionbar_iv_left).setImageResource(R.drawable.icon_back_left)
        findViewById<ImageView>(R.id.actionbar_iv_2right).visibility= View.GONE
        findViewById<ImageView>(R.id.actionbar_iv_1right).visibility= View.GONE
        findViewById<TextView>(R.id.actionbar_tv_title).text = getString(R.string.heart_rate).toUpperCase()
        findViewById<ImageView>(R.id.actionbar_iv_left).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Plots one chart entry per reading. x is the reading's time divided by 60 and y is its rate,
     * so times up to 1440 fall inside the fixed 0 to 24 axis.
     */
    private fun loadChart(hrList: List<Rate24HourDayInfo>) {

        val yVal = ArrayList<Entry>()
        hrList.forEach { rate24HourDayInfo ->
            yVal.add(Entry((rate24HourDayInfo.time/60).toFloat(), rate24HourDayInfo.rate.toFloat()))
        }
        // The null label pairs with the hidden legend below.
        val set1 = LineDataSet(yVal, null)
        set1.mode = LineDataSet.Mode.LINEAR
        set1.cubicIntensity = 0.05f
        // Fill drawing is on, but a fill alpha of 0 makes the area under the line fully
        // transparent.
        set1.setDrawFilled(true)
        set1.setDrawCircles(false)
        set1.lineWidth = 1.8f
        set1.highLightColor = Color.rgb(255, 255, 255)
        set1.color = ContextCompat.getColor(this, R.color.ralnovioOrange)
        set1.fillColor = Color.WHITE
        set1.fillAlpha = 0
        set1.setDrawHorizontalHighlightIndicator(false)

        // create a data object with the data sets
        val data = LineData(set1)
        // Point values are hidden, so the text size set next has no visible effect.
        data.setDrawValues(false)
        data.setValueTextSize(12f)

        val xAxis = char_line_hr.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.isEnabled = true
        // A granularity of 1 keeps x labels at least one hour apart.
        xAxis.granularity = 1f
        // The x range is fixed at 0 to 24 hours rather than derived from the plotted entries.
        xAxis.axisMinimum = 0f
        xAxis.axisMaximum = 24f
        xAxis.textColor = Color.WHITE
        val yAxis = char_line_hr.axisLeft

        // Asks for about 8 left-axis labels without forcing the count. A granularity of 20 keeps
        // label steps at least 20 bpm apart.
        yAxis.setLabelCount(8, false)
        yAxis.granularity = 20f
        yAxis.setDrawGridLines(false)
        yAxis.textColor = Color.WHITE

        // Zoom, taps and the right axis are turned off, so the chart is display only. The
        // animation runs on both axes for 2000 ms.
        char_line_hr.setScaleEnabled(false)
        char_line_hr.isClickable = false
        char_line_hr.axisRight.isEnabled = false
        char_line_hr.xAxis.setDrawGridLines(false)
        char_line_hr.animateXY(2000, 2000)

        val l = char_line_hr.legend
        l.isEnabled = false

        // Data is attached after all axis and legend settings are applied. invalidate then redraws
        // the chart.
        char_line_hr.data = data
        char_line_hr.invalidate()
    }

}
