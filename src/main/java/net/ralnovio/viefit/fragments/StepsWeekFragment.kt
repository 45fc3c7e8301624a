/*
 * Shows step data for the seven days before today, read from the pedometer SDK's local database,
 * as a green bar chart with weekly summary figures. onCreateView inflates the layout and then
 * hands it to loadBarChart, which uses getDaysAgo both for the header's date range and for the
 * per-day database keys. A day with no stored record gets no bar and is left out of the averages.
 * The summary views are filled only when at least one day has data, but the chart is configured
 * and given its data either way.
 */
package net.ralnovio.viefit.fragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.yc.pedometer.sdk.UTESQLOperate
import khronos.toString
import kotlinx.android.synthetic.main.week_steps_detail.view.*
import net.ralnovio.viefit.R
import net.ralnovio.viefit.utils.UtilClass
import net.ralnovio.viefit.utils.PreferenceHelper
import net.ralnovio.viefit.utils.PreferenceHelper.get
import java.util.Calendar
import java.util.Date

class StepsWeekFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.week_steps_detail, container, false)
        val context: Context? = this.context

        // The context is null while the fragment is not attached; in that case the layout is
        // returned with no chart data or summary.
        if (context != null) {
            loadBarChart(rootView, context)
        }
        return rootView
    }

    private fun loadBarChart(rootView: View, context: Context) {
        val stepsWeekDailyList: MutableList<CalNDis> = ArrayList()
        val stepsWeekList: MutableList<BarEntry> = ArrayList()
        val sqlOperate: UTESQLOperate = UTESQLOperate.getInstance(context)

        // The range runs from seven days ago to yesterday and leaves today out, matching the loop
        // below that counts from 1 to 7.
        val startDate = getDaysAgo(7).toString("dd MMM yyyy")
        val endDate = getDaysAgo(1).toString("dd MMM yyyy")
        val dateandrange = "${startDate} - ${endDate}"
        rootView.tv_week_date.text = dateandrange

        // The x value is the number of days ago, so yesterday's bar sits at x=1 and the oldest
        // day's bar at x=7.
        for (i in 1..7) {
            val day = getDaysAgo(i)
            val dbDate = day.toString("yyyyMMdd")
            val runWalkInfo = sqlOperate.queryRunWalkInfo(dbDate)
            // A null result means no record for that date. Both lists skip that day, so they stay
            // the same length.
            if (runWalkInfo != null) {
                stepsWeekList.add(BarEntry(i.toFloat(), runWalkInfo.step.toFloat()))
                stepsWeekDailyList.add(
                    CalNDis(
                        runWalkInfo.step,
                        runWalkInfo.calories,
                        runWalkInfo.distance
                    )
                )
            }
        }

        // This guard also keeps the average below from dividing by zero.
        if (!stepsWeekDailyList.isEmpty()) {
            // COMPLETION COUNT FOR THE WEEK
            val prefs = PreferenceHelper.defaultPrefs(context)
            // The target comes from the default preferences and is 8000 if no value has been
            // stored.
            val target_steps = prefs["KeyTarget", 8000] as Int
            val steps_total: Int =
                stepsWeekDailyList.sumBy { accumulator -> accumulator.steps }

            val distanceTotal: Double =
                stepsWeekDailyList.sumByDouble { sum -> sum.distance.toDouble() }

            val caloriesTotal: Double =
                stepsWeekDailyList.sumByDouble { sum -> sum.calories.toDouble() }

            // This counts only the days that have records, not seven, so the average covers
            // recorded days only.
            val ttlDaysInWeek = stepsWeekDailyList.count()

            val avgstepsTotal = steps_total / ttlDaysInWeek
            // The value is multiplied by 100 before dividing by the target so the integer result
            // doesn't truncate to 0. For example, 20000 steps over 3 days gives 6666, then 666600,
            // then 666600 / 8000 = 83, which is shown as "83%".
            val avgstepscomp = avgstepsTotal * 100
            val avgstepsConsComp = avgstepscomp / target_steps
            val tv_steps_week_dailyavg = rootView.findViewById<TextView>(R.id.tv_week_dailySCount)
            tv_steps_week_dailyavg.text = UtilClass.getNumberFormatString(avgstepsTotal)
            val tv_week_dailyAvgCompCount =
                rootView.findViewById<TextView>(R.id.tv_week_dailyAvgCompCount)
            tv_week_dailyAvgCompCount.text = "$avgstepsConsComp%"


            // These are weekly totals, rounded to two decimals in the default locale.
            val avgcals = String.format("%.2f", caloriesTotal)
            val superScriptformattedCals = rootView.findViewById<TextView>(R.id.tv_week_totalConsCount)
            UtilClass.getSuperScriptText(avgcals, superScriptformattedCals, "KCal")

            val avgdist = String.format("%.2f", distanceTotal)
            val superScriptformattedDist = rootView.findViewById<TextView>(R.id.tv_week_totalCons)
            UtilClass.getSuperScriptText(avgdist, superScriptformattedDist, "Kms")
        }
        // END COMPLETION COUNT FOR THE WEEK

        val stepsWeekDailySet = BarDataSet(stepsWeekList, null)
        stepsWeekDailySet.color = Color.GREEN
        stepsWeekDailySet.setDrawValues(false)
        stepsWeekDailySet.barBorderWidth = 0.4f

        //  X label for BarChart
        val xAxis = rootView.findViewById<BarChart>(R.id.steps_week_chart).xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textColor = resources.getColor(R.color.light_grey)
        xAxis.textSize = 14f
        // A granularity of 1 keeps the x-axis labels on whole-day steps.
        xAxis.granularity = 1f
        xAxis.axisLineColor = Color.TRANSPARENT
        xAxis.setDrawGridLines(false)

        //Y label for BarChart
        val yAxis = rootView.findViewById<BarChart>(R.id.steps_week_chart).axisLeft
        yAxis.textColor = resources.getColor(R.color.light_grey)
        yAxis.textSize = 14f
        yAxis.granularity = 1f
        yAxis.axisLineColor = Color.TRANSPARENT
        yAxis.setDrawGridLines(false)

        rootView.steps_week_chart.setDrawValueAboveBar(false)
        rootView.steps_week_chart.setScaleEnabled(false)

        val description = rootView.findViewById<BarChart>(R.id.steps_week_chart).description
        description.isEnabled = false
        rootView.findViewById<BarChart>(R.id.steps_week_chart).animateXY(2000, 2000)
        rootView.findViewById<BarChart>(R.id.steps_week_chart)
            .setData(BarData(stepsWeekDailySet))

        val legend = rootView.findViewById<BarChart>(R.id.steps_week_chart).getLegend();

        legend.isEnabled = false
        rootView.findViewById<BarChart>(R.id.steps_week_chart).getAxisRight().setEnabled(false);
        rootView.steps_week_chart.getAxisLeft().setDrawGridLines(false)
        rootView.steps_week_chart.getAxisRight().setDrawGridLines(false)
        rootView.steps_week_chart.getXAxis().setDrawGridLines(false)
        rootView.steps_week_chart.setFitBars(true);
        rootView.steps_week_chart.data.setBarWidth(0.2f)
        // Forces a redraw so the chart uses all the settings made above.
        rootView.steps_week_chart.invalidate();
    }


    /**
     * Keeps the current time of day. Calendar.add carries across year boundaries, so asking for 1
     * day ago on January 1 returns December 31 of the previous year.
     */
    fun getDaysAgo(daysAgo: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, -daysAgo)
        return calendar.time
    }

}
