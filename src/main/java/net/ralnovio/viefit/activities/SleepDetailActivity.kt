/*
 * Shows one night of sleep read from the pedometer SDK's local database: totals as hour-and-minute
 * text, bed and wake times as 12-hour clock strings, and a three-bar chart. onCreate sets up the
 * action bar, then fetchSleepData reads and formats everything and passes the light, deep and
 * awake durations in hours to loadChart. When the query gives no record, no text or chart is set
 * and the layout's defaults stay.
 */
package net.ralnovio.viefit.activities

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.yc.pedometer.sdk.UTESQLOperate
import com.yc.pedometer.utils.CalendarUtils
import khronos.toDate
import khronos.toString
import kotlinx.android.synthetic.main.activity_sleep_detail.*
import net.ralnovio.viefit.R

class SleepDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sleep_detail)
        setUpActionBar()
        fetchSleepData()
    }

    private fun fetchSleepData() {
        // With ?. a null database instance and a missing record both end in the null case below,
        // where nothing is shown.
        val sleepTimeInfo = UTESQLOperate.getInstance(this)
                ?.querySleepInfo(CalendarUtils.getCalendar(0))
        if (sleepTimeInfo != null) {
            // The value from CalendarUtils.getCalendar() is parsed with the yyyyMMdd pattern and
            // shown as day, short month name and year.
            tv_sleep_date.text = CalendarUtils.getCalendar().toDate("yyyyMMdd")
                    .toString("dd MMM yyyy")
            // Durations are minute counts split by integer division and remainder, e.g. 445
            // becomes 7 hrs 25 min; minutes are not zero-padded, so 65 shows as 1 hrs 5 min.
            val totalSleepHr: String = (sleepTimeInfo.sleepTotalTime / 60).toString()
            val totalSleepMin: String = (sleepTimeInfo.sleepTotalTime % 60).toString()
            val awakeHr: String = (sleepTimeInfo.awakeTime / 60).toString()
            val awakeMin: String = (sleepTimeInfo.awakeTime % 60).toString()
            val deepSleepHr: String = (sleepTimeInfo.deepTime / 60).toString()
            val deepSleepMin: String = (sleepTimeInfo.deepTime % 60).toString()
            val lightSleepHr: String = (sleepTimeInfo.lightTime / 60).toString()
            val lightSleepMin: String = (sleepTimeInfo.lightTime % 60).toString()

            val sleepTime = "$totalSleepHr hrs $totalSleepMin min"
            val lightSleepTime = "$lightSleepHr hrs $lightSleepMin min"
            tv_light_sleep_time.text = lightSleepTime
            val awakeTime = "$awakeHr hrs $awakeMin min"
            val deepSleepTime = "$deepSleepHr hrs $deepSleepMin min"
            tv_awake_time.text = awakeTime
            tv_deep_sleep_time.text = deepSleepTime
            tv_sleep_time.text = sleepTime

            // The chart needs fractional hours, so float division keeps the remainder: 90 minutes
            // of deep sleep becomes a bar of height 1.5.
            val awakeTimeInHr = sleepTimeInfo.awakeTime.toFloat() / 60
            val deepSleepInHr = sleepTimeInfo.deepTime.toFloat() / 60
            val lightSleepInHr = sleepTimeInfo.lightTime.toFloat() / 60

            // beginTime and endTime are split into hour and minute the same way, e.g. 1410 gives
            // 23 and 30.
            val bedTime: String = (sleepTimeInfo.beginTime / 60).toString()
            val bedTimeMinute: String = (sleepTimeInfo.beginTime % 60).toString()
            val upTime: String = (sleepTimeInfo.endTime / 60).toString()
            val upTimeMinute: String = (sleepTimeInfo.endTime % 60).toString()

            // The day from CalendarUtils.getCalendar(0) is prefixed so the string fits the
            // yyyyMMdd-HH:mm pattern; with 23 and 30 the hh:mm a format then shows 11:30 PM.
            val bedTimeJoin = "${CalendarUtils.getCalendar(0)}-$bedTime:$bedTimeMinute"
            val upTimeJoin = "${CalendarUtils.getCalendar(0)}-$upTime:$upTimeMinute"

            val displayBedTime =
                    bedTimeJoin.toDate("yyyyMMdd-HH:mm").toString("hh:mm a")
            val displayUpTime =
                    upTimeJoin.toDate("yyyyMMdd-HH:mm").toString("hh:mm a")
            tv_bedTime_time.text = displayBedTime
            tv_upTime_time.text = displayUpTime

            loadChart(
                    awakeTimeInHr,
                    deepSleepInHr,
                    lightSleepInHr
            )
        }
    }

    /**
     * The shared action bar layout is reused with only the left back icon and an upper-cased title
     * visible.
     */
    private fun setUpActionBar() {

        actionbar_iv_left.setImageResource(R.drawable.icon_back_left)
        actionbar_iv_2right.visibility = View.GONE
        actionbar_iv_1right.visibility = View.GONE
        actionbar_tv_title.text = getString(R.string.sleep).toUpperCase()
        actionbar_iv_left.setOnClickListener { onBackPressed() }
    }

    /**
     * Bars sit at x 0, 1 and 2 for light, deep and awake, the same order as the color array and
     * label list below, so all three must be changed together.
     */
    private fun loadChart(awake: Float, deep: Float, light: Float) {
        val entries = ArrayList<BarEntry>()
        entries.add(BarEntry(0f, light))
        entries.add(BarEntry(1f, deep))
        entries.add(BarEntry(2f, awake))

        val barDataSet = BarDataSet(entries, null)
        // This overload takes color resource ids and resolves them through the given context.
        barDataSet.setColors(intArrayOf(R.color.lime, R.color.vieFit_purple, R.color.light_pink), this)
        barDataSet.setDrawValues(false)
        barDataSet.barBorderWidth = .4f

        val xAxisLabel = ArrayList<String>()
        xAxisLabel.add(getString(R.string.light_sleep))
        xAxisLabel.add(getString(R.string.deep_sleep))
        xAxisLabel.add(getString(R.string.awake))

        val xAxis: XAxis = bChart_sleep.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textColor = ContextCompat.getColor(this, R.color.light_grey)
        xAxis.textSize = 14f
        // A granularity of 1 keeps x-axis labels on whole bar positions, and on the y axis keeps
        // ticks at least one hour apart.
        xAxis.granularity = 1f
        xAxis.setDrawGridLines(false)

        val yAxis: YAxis = bChart_sleep.axisLeft
        yAxis.textColor = ContextCompat.getColor(this, R.color.light_grey)
        yAxis.textSize = 14f
        yAxis.granularity = 1f
        yAxis.setDrawGridLines(false)

        xAxis.valueFormatter = SleepChartLabelFormatter(xAxisLabel)

        yAxis.valueFormatter = SleepChartHourFormatter

        bChart_sleep.setDrawValueAboveBar(false)

        bChart_sleep.setScaleEnabled(false)
        bChart_sleep.description.isEnabled = false
        bChart_sleep.animateXY(2000, 2000)
        bChart_sleep.data = BarData(barDataSet)
        bChart_sleep.legend.isEnabled = false
        bChart_sleep.axisRight.isEnabled = false
        bChart_sleep.axisLeft.setDrawGridLines(false)
        bChart_sleep.axisRight.setDrawGridLines(false)
        bChart_sleep.xAxis.setDrawGridLines(false)
        bChart_sleep.setFitBars(true)
        bChart_sleep.setLogEnabled(false)
        // The width is set on the BarData now attached to the chart, and invalidate then redraws
        // with all settings applied.
        val data = bChart_sleep.data
        data.barWidth = .2f

        bChart_sleep.invalidate()

    }
}
