package net.ralnovio.viefit.fragments

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.yc.pedometer.info.StepOneHourInfo
import com.yc.pedometer.sdk.UTESQLOperate
import com.yc.pedometer.utils.CalendarUtils

import khronos.toDate
import khronos.toString

import kotlinx.android.synthetic.main.today_steps_detail.view.*

import net.ralnovio.viefit.R
import net.ralnovio.viefit.adapters.StepsTimelineAdapter
import net.ralnovio.viefit.utils.UtilClass

/**
 * Fragment that displays today's step data including a timeline and bar chart
 */
class StepsTodayFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.today_steps_detail, container, false)

        // Set up the timeline RecyclerView
        val linearLayoutManager = LinearLayoutManager(context)
        view.recyclerView_steps_timeline.layoutManager = linearLayoutManager
        view.recyclerView_steps_timeline.adapter = StepsTimelineAdapter(context)

        // Runs synchronously while the view is created, so the database is read on this thread.
        loadBarChart(view)

        return view
    }

    /**
     * Loads the bar chart with today's step data
     * @param rootView The root view containing the chart
     */
    private fun loadBarChart(rootView: View) {
        val barEntries = ArrayList<BarEntry>()
        val dbManager = UTESQLOperate.getInstance(context)

        // Get today's step data from database; with no record for today the summary fields, date
        // header and chart are left as the layout shows them.
        val todayStepsData = dbManager.queryRunWalkInfo(CalendarUtils.getCalendar()) ?: return
        // The safe cast yields null when the hourly data is not a list of StepOneHourInfo; the date
        // header and chart are then left unset.
        val todaySteps = todayStepsData.stepOneHourArrayInfo as? List<StepOneHourInfo>

        // Update step summary UI
        rootView.tv_today_totalStepsCount.text = UtilClass.getNumberFormatString(todayStepsData.step)

        UtilClass.getSuperScriptText(todayStepsData.calories.toString(), rootView.tv_today_caloriesCount, "KCal")
        UtilClass.getSuperScriptText(todayStepsData.distance.toString(), rootView.tv_today_distanceCount, "Km")

        // Process hourly step data for bar chart
        if (todaySteps != null) {
            // Set the date header
            rootView.tvTodayDateStep.text = CalendarUtils.getCalendar().toDate("yyyyMMdd").toString("dd MMM yyyy")

            // Convert minutes to hours and create bar chart entries
            if (todaySteps.isNotEmpty()) {
                for (stepEntry in todaySteps) {
                    // Time is in minutes; integer division gives the hour, so 540 and 599 both map
                    // to x = 9.
                    val hour = stepEntry.time / 60 // Convert minutes to hours
                    // Each hourly entry becomes one bar whose height is that entry's step count;
                    // entries sharing an hour land on the same x.
                    barEntries.add(BarEntry(hour.toFloat(), stepEntry.step.toFloat()))
                }
            }

            // Configure the bar chart appearance
            val barDataSet = BarDataSet(barEntries, null)
            barDataSet.color = Color.GREEN
            barDataSet.setDrawValues(false) // Hide values on bars
            barDataSet.barBorderWidth = .4f

            // Set up X-axis (hours)
            val xAxis = rootView.today_steps_bChart.xAxis
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.textColor = resources.getColor(R.color.light_grey)
            xAxis.textSize = 14f
            // With whole-hour x values, a granularity of 1 keeps axis labels on whole hours.
            xAxis.granularity = 1f // Minimum interval between values
            xAxis.axisLineColor = Color.TRANSPARENT // Hide axis line
            xAxis.setDrawGridLines(false);

            // Set up Y-axis (step count)
            val leftAxis = rootView.today_steps_bChart.axisLeft
            leftAxis.textColor = resources.getColor(R.color.light_grey)
            leftAxis.textSize = 14f
            leftAxis.granularity = 1f // Minimum interval between values
            leftAxis.axisLineColor = Color.TRANSPARENT // Hide axis line
            leftAxis.setDrawGridLines(false);

            // Configure chart properties
            rootView.today_steps_bChart.setDrawValueAboveBar(false) // Hide values above bars
            rootView.today_steps_bChart.setScaleEnabled(false) // Disable scaling
            rootView.today_steps_bChart.description.isEnabled = false // Hide chart description

            // Animate chart appearance
            rootView.today_steps_bChart.animateXY(2000, 2000)

            // Set data and configure chart
            rootView.today_steps_bChart.data = BarData(barDataSet)
            rootView.today_steps_bChart.legend.isEnabled = false
            rootView.today_steps_bChart.axisRight.isEnabled = false
            rootView.today_steps_bChart.axisLeft.setDrawGridLines(false)
            rootView.today_steps_bChart.axisRight.setDrawGridLines(false)
            rootView.today_steps_bChart.xAxis.setDrawGridLines(false)
            // Pads the x range by half a bar on each side so bars at the first and last hour are
            // not clipped.
            rootView.today_steps_bChart.setFitBars(true) // Make bars fit the view

            // Set bar width
            val barData = rootView.today_steps_bChart.data
            barData.barWidth = .20f

            // Refresh the chart
            rootView.today_steps_bChart.invalidate()

        }
    }
}
