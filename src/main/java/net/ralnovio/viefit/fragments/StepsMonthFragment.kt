package net.ralnovio.viefit.fragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.yc.pedometer.sdk.UTESQLOperate

import khronos.toDate
import khronos.toString

import kotlinx.android.synthetic.main.week_steps_detail.view.*

import net.ralnovio.viefit.R
import net.ralnovio.viefit.utils.UtilClass

import net.ralnovio.viefit.utils.PreferenceHelper

/**
 * Fragment that displays a monthly step count chart
 */
class StepsMonthFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.week_steps_detail, container, false)

        // Without an attached context the chart and summary are not loaded, and the inflated
        // layout is returned as is.
        context?.let { loadBarChart(view, it) }

        return view
    }

    /**
     * Loads the bar chart with step data for the past 30 days
     * @param rootView The root view containing the chart
     * @param context The context for accessing the step database and preferences
     */
    private fun loadBarChart(rootView: View, context: Context) {
        val dayList = ArrayList<CalNDis>() // Store step, calorie, and distance data
        val barEntries = ArrayList<BarEntry>() // Chart data points
        val sqlQuery = UTESQLOperate.getInstance(context)

        // Create date range string for the past 30 days
        val firstDate = UtilClass.getDaysAgo(1).toString("dd MMM yyyy") + " - " + UtilClass.getDaysAgo(30).toString("dd MMM yyyy")
        // The label reads from yesterday back to 30 days ago.
        rootView.tv_week_date.text = firstDate

        // Oldest day first, from 30 days ago to yesterday; today is not included. Days with no
        // stored record are skipped, so the list may hold fewer than 30 entries.
        for (i in 30 downTo 1) {
            val querySteps = sqlQuery.queryRunWalkInfo(UtilClass.getDaysAgo(i).toString("yyyyMMdd"))
            if (querySteps != null) {
                // The x value is the day's position in the range, 1 for 30 days ago to 30 for
                // yesterday, so days of two months keep their order; the axis labels them by
                // day of the month.
                val date = (31 - i).toFloat()
                val steps = querySteps.step.toFloat()
                barEntries.add(BarEntry(date, steps))
                dayList.add(CalNDis(querySteps.step, querySteps.calories, querySteps.distance))
            }
        }

        // With no records the summary fields are not written, and the average never divides by a
        // zero day count.
        if(dayList.isNotEmpty()){
            // Get target steps from preferences
            val target = PreferenceHelper.defaultPrefs(context).getInt("KeyTarget", 8000)

            // Calculate statistics
            val stepsSum = dayList.sumBy { it.steps }
            // Summed as Double and shown with two decimals.
            val distanceSum = dayList.sumByDouble { it.distance.toDouble() }
            val calorieSum = dayList.sumByDouble { it.calories.toDouble() }
            // Integer division over recorded days only: 45000 steps over 6 days gives 7500, and
            // against a target of 8000 the percentage is 7500 * 100 / 8000 = 93, truncated from
            // 93.75.
            val dailyStepAvg = stepsSum / dayList.size
            val avgPercentage = dailyStepAvg * 100 / target

            // Update UI with calculated values
            rootView.tv_week_dailySCount.text = UtilClass.getNumberFormatString(dailyStepAvg)
            rootView.tv_week_dailyAvgCompCount.text = "$avgPercentage%"
            UtilClass.getSuperScriptText(String.format("%.2f", calorieSum), rootView.tv_week_totalConsCount, "KCal")
            UtilClass.getSuperScriptText(String.format("%.2f", distanceSum), rootView.tv_week_totalCons, "Kms")
        }


        // Configure the bar chart
        val barDataSet = BarDataSet(barEntries, null)
        barDataSet.color = Color.GREEN
        barDataSet.setDrawValues(false) // Hide values on bars
        barDataSet.barBorderWidth = .4f

        // Set up X-axis
        val xAxis = rootView.steps_week_chart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textColor = resources.getColor(R.color.light_grey)
        xAxis.textSize = 14f
        xAxis.granularity = 1f // Minimum interval between values
        xAxis.valueFormatter = IAxisValueFormatter { value, _ -> UtilClass.getDaysAgo(31 - value.toInt()).toString("dd") }
        xAxis.axisLineColor = Color.TRANSPARENT // Hide axis line
        xAxis.setDrawGridLines(false);

        // Set up Y-axis
        val leftAxis = rootView.steps_week_chart.axisLeft
        leftAxis.textColor = resources.getColor(R.color.light_grey)
        leftAxis.textSize = 14f
        leftAxis.granularity = 1f // Minimum interval between values
        leftAxis.axisLineColor = Color.TRANSPARENT // Hide axis line
        leftAxis.setDrawGridLines(false);

        rootView.steps_week_chart.setDrawValueAboveBar(false) // Hide values above bars
        rootView.steps_week_chart.setScaleEnabled(false) // Disable scaling
        rootView.steps_week_chart.description.isEnabled = false // Hide chart description

        // Animate chart appearance
        rootView.steps_week_chart.animateXY(2000, 2000)

        // Set data and configure chart
        rootView.steps_week_chart.data = BarData(barDataSet)
        rootView.steps_week_chart.legend.isEnabled = false
        rootView.steps_week_chart.axisRight.isEnabled = false
        rootView.steps_week_chart.axisLeft.setDrawGridLines(false)
        rootView.steps_week_chart.axisRight.setDrawGridLines(false)
        rootView.steps_week_chart.xAxis.setDrawGridLines(false)
        rootView.steps_week_chart.setFitBars(true) // Make bars fit the view

        // Set bar width
        val barData = rootView.steps_week_chart.data
        barData.barWidth = .20f

        // Refresh the chart
        rootView.steps_week_chart.invalidate()
    }
}
